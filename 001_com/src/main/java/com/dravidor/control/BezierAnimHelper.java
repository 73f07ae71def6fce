/*
 * Animates a point along a quadratic Bezier curve for 500 ms and reports each position to an
 * IAnimFeedBack. startBezierAnim builds a ValueAnimator from a BezierEvaluator made from the given
 * points. The listener then receives executeAnim on every frame and animEnd once the animator
 * finishes.
 */
package com.dravidor.control;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

public class BezierAnimHelper {

	class BezierEvaluator implements TypeEvaluator<Point> {

		private Point[] points;

		public BezierEvaluator(Point... points) {
			if (points != null && points.length == 3) {
				this.points = points;
			} else {
				throw new IllegalArgumentException("must has 3 point at start");
			}
		}

		@Override
		public Point evaluate(float fraction, Point startValue, Point endValue) {
			Point a = points[0];
			Point b = points[1];
			Point c = points[2];

			// Quadratic Bezier: (1-t)²·a + 2t(1-t)·b + t²·c, truncated to int. With a=(0,0),
			// b=(100,0), c=(100,100) and t=0.5: x = 0 + 50 + 25 = 75 and y = 0 + 0 + 25 = 25.
			// startValue and endValue are not read; the returned point has width and height 0.
			int x = (int) (Math.pow(1 - fraction, 2) * a.x + (2 * fraction * (1 - fraction)) * b.x + Math.pow(fraction, 2) * c.x);

			int y = (int) (Math.pow(1 - fraction, 2) * a.y + (2 * fraction * (1 - fraction)) * b.y + Math.pow(fraction, 2) * c.y);

			return new Point(x, y, 0, 0);
		}
	}

	public void startBezierAnim(final IAnimFeedBack iAnim, Point... points) {
		// Exactly three points are required. Any other count makes the evaluator constructor throw
		// IllegalArgumentException before an animator exists. The first and last points serve only
		// as the animator's nominal start and end values.
		ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(points), points[0], points[points.length - 1]);

		valueAnimator.setDuration(500);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {

				Point p = (Point) valueAnimator.getAnimatedValue();
				float fraction = valueAnimator.getAnimatedFraction();
				if (iAnim != null) {
					iAnim.executeAnim(p, fraction);
				}
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				if (iAnim != null) {
					iAnim.animEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		valueAnimator.start();
	}

	public interface IAnimFeedBack {
		public void executeAnim(Point point, float fraction);
		public void animEnd();
	}

	public static class Point {
		public Point(int x, int y, int width, int height) {
			super();
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
		public Point(float x, float y, float width, float height) {
			this.x = (int) x;
			this.y = (int) y;
			this.width = (int) width;
			this.height = (int) height;
		}
		
		public int x;
		public int y;
		public int width;
		public int height;
	}
}
