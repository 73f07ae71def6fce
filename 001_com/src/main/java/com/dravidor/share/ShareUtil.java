/*
 * Shares a ShareModule to WeChat through the Tencent SDK, and provides bitmap helpers that build
 * small thumbnails. startShare checks the module and stores the caller's context in a static
 * field. shareViaWechat then creates and registers a fresh IWXAPI in another static field and
 * starts an AsyncTask. That task reads both static fields, turns the module into a WXMediaMessage
 * for the chosen scene and kind, and sends it; a nonzero result shows a failure toast when the
 * task completes. parsePic and compressImage shrink images by sample size and JPEG quality.
 */
package com.dravidor.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.dravidor.R;
import com.dravidor.utils.BitmapUtils;
import com.dravidor.utils.Constants;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtil {
	/**
	 * Created lazily so that ShareByWxTask, a non-static inner class, has an enclosing instance to
	 * be built on.
	 */
	private static ShareUtil instance;
	/**
	 * Shared by every static method and by the task. It is replaced by each startShare call and
	 * read later on the background thread and in onPostExecute.
	 */
	private static Context baseContext;
	/**
	 * Replaced on each shareViaWechat and isWXAppInstalled call; the running task sends through
	 * whichever instance is stored here when it reaches sendReq.
	 */
	private static IWXAPI wxApi = null;

	private static ShareUtil getInstance() {
		if (instance == null)
			instance = new ShareUtil();
		return instance;
	}

	private ShareUtil() {
	}

	/**
	 * 微信相关
	 * 
	 * @param context
	 */
	public static void initContext(Context context) {
		// Only sets the shared context, which isWXAppInstalled uses directly when startShare has
		// not run yet.
		baseContext = context;
	}

	/**
	 *
	 * function:发送微信
	 *
	 * return 无
	 */
	public static void startShare(Context context, final ShareModule shareModule) {
		// Covers only the synchronous part; the actual send happens later in the task. A
		// RuntimeException is toasted without a stack trace, while other exceptions are printed
		// first.
		try {
			if (shareModule == null) {								// 对象无效
				Utils.showToast(context,"分享数据有误");
				return;
			}
			// Checked here because doInBackground calls equals on the channel without a null test.
			if (shareModule.mShareChannel == null) {
				Utils.showToast(context,"无效类型");
				return;
			}
            // Overwrites any context set by initContext; the task and its toasts use this one.
            baseContext = context;
            shareViaWechat(shareModule);
		} catch (RuntimeException e) {
			Utils.showToast(context,"分享失败");
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context,"分享失败");
		}
	}

	/**
	 * 安装判断 Check for available sso.
	 * 
	 * @param activity
	 *            the activity
	 * @param packageName
	 *            the package name
	 *            
	 * @return true, if successful
	 */
	public static boolean isAppInstalled(Context activity, String packageName) {
		final PackageManager packageManager = activity.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, so any
			// exception here means not installed.
			packageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 分享到微信
	 */
	private static boolean shareViaWechat(ShareModule shareModule) {
		// A new API object is created and registered with the app id on every share, replacing the
		// previous one.
		wxApi = WXAPIFactory.createWXAPI(baseContext, Constants.APP_ID, false);
		wxApi.registerApp(Constants.APP_ID);
		
        // Returning true only means the task was started, not that the send succeeded.
        if (wxApi.isWXAppInstalled()) {
			// getInstance().new is needed because ShareByWxTask is an inner class bound to a
			// ShareUtil instance.
			getInstance().new ShareByWxTask().execute(shareModule);
		}else{
			Utils.showToast(baseContext, "要先安装微信才能分享哦！");
			return false;
		}
		return true;
	}
	
	/**判断微信是否安装*/
	public static boolean isWXAppInstalled() {
		// Also replaces the shared wxApi field that the task sends through; this instance is not
		// passed to registerApp.
		wxApi = WXAPIFactory.createWXAPI(baseContext, Constants.APP_ID, false);
		boolean isInstalled = false;
		if (wxApi != null) {
			isInstalled = wxApi.isWXAppInstalled();
		}
		return isInstalled;
	}
	
	
	private String buildTransaction(String type) {
		// Yields the type followed by the current time in milliseconds, e.g. "img" plus the
		// digits; a null type yields the digits alone.
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Builds and sends one WeChat request off the UI thread. It returns 0 when it finishes without
	 * an exception, even if no kind matched and nothing was sent. It returns -1 for missing
	 * params, an unknown channel or any exception.
	 */
	class ShareByWxTask extends AsyncTask<ShareModule, Void, Integer> {

		public ShareByWxTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(ShareModule... params) {
			try {
				if (params == null || params.length == 0) {
					return -1;
				}
				// Only the first module is used; any extra params are ignored.
				ShareModule module = params[0];
				Bitmap bmp = null;
				if (module.mShareChannel.equals(ShareType.WECHAT)) {
					// 好友
					WXMediaMessage.IMediaObject ext;
					if (module.WeiXinTpye == ShareModule.TYPE_WEBPAGE) {
						ext = new WXWebpageObject();
						((WXWebpageObject) ext).webpageUrl = module.shareUrl;
						final WXMediaMessage msg = new WXMediaMessage(ext);
						// title must be non-null, since a null title throws and the catch below
						// returns -1. Titles of 100 chars or more keep only the first 100, so a
						// 150-char title becomes chars 0 to 99.
						if (module.title.length() < 100) {
							msg.title = module.title;
						} else {
							msg.title = module.title.substring(0, 100);
						}
						// Blank content leaves the description unset; otherwise the description is
						// capped at 200 chars in the same way.
						if(StringUtils.isNotBlank(module.content)){
							if (module.content.length() < 200) {
								msg.description = module.content;
							} else {
								msg.description = module.content.substring(0,200);
							}
						}
						// Webpage thumbnails come only from imgBm, and imagePath is not read here.
						// A null result falls back to the bundled icon_rect drawable.
						bmp = parsePic(module.imgBm);
						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.icon_rect);
						}
						msg.setThumbImage(bmp);

						final SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						// WXSceneSession targets a chat; the TIMELINE branch below uses
						// WXSceneTimeline instead.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						wxApi.sendReq(req);
					} else if (module.WeiXinTpye == ShareModule.TYPE_IMG) {
						// Needs either a bitmap or a non-blank path. With neither, nothing is sent
						// and the task still returns 0.
						if (module.imgBm == null && !StringUtils.isNotBlank(module.imagePath)) {
							Utils.showToast(baseContext,"请等待图片加载完毕");
						} else {
							ext = new WXImageObject();
							// When both are set, the bitmap is used over imagePath, for the
							// payload and for the thumbnail.
							if (module.imgBm != null) {
								ext = new WXImageObject(module.imgBm);
							}else {
								((WXImageObject) ext).imagePath = module.imagePath;
							}
							final WXMediaMessage msg = new WXMediaMessage(ext);
							if (module.imgBm != null) {
								bmp = parsePic(module.imgBm);
							}else {
								bmp = parsePic(module.imagePath);
							}
							if (bmp == null) {
								bmp = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.icon_rect);
							}
							msg.setThumbImage(bmp);
							final SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("img");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							wxApi.sendReq(req);
						}
					} else if (module.WeiXinTpye == ShareModule.TYPE_VIDEO) {   //视频分享
						ext = new WXVideoObject();
						((WXVideoObject) ext).videoUrl = module.shareUrl;
						final WXMediaMessage msg = new WXMediaMessage(ext);
						// Session video and music copy title and content as they are, without the
						// 100 and 200 char limits used for webpages.
						msg.title = module.title;
						msg.description = module.content;
						if (module.imgBm != null) {
							bmp = parsePic(module.imgBm);
						}else{
							bmp = parsePic(module.imagePath);
						}
						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.icon_rect);
						}
                        msg.setThumbImage(bmp);
						
						final SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("video");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						wxApi.sendReq(req);
					} else if (module.WeiXinTpye == ShareModule.TYPE_MUSIC) {   //音乐分享
						// musicUrl takes shareUrl. The thumbnail comes from imgBm first, then
						// imagePath, then icon_rect.
						ext = new WXMusicObject();
						((WXMusicObject) ext).musicUrl = module.shareUrl;
						((WXMusicObject) ext).musicDataUrl = module.musicDataUrl;
						final WXMediaMessage msg = new WXMediaMessage(ext);
						msg.title = module.title;
						msg.description = module.content;
						if (module.imgBm != null) {
							bmp = parsePic(module.imgBm);
						}	else {
							bmp = parsePic(module.imagePath);
						}
						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.icon_rect);
						}
						msg.setThumbImage(bmp);
						
						final SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("music");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						wxApi.sendReq(req);
					}
				} else if (module.mShareChannel.equals(ShareType.TIMELINE)) {
					// 朋友圈
					WXMediaMessage.IMediaObject ext;
					if (module.WeiXinTpye == ShareModule.TYPE_WEBPAGE) { // 网页
						ext = new WXWebpageObject();
						((WXWebpageObject) ext).webpageUrl = module.shareUrl;
						final WXMediaMessage msg = new WXMediaMessage(ext);
						if (module.title.length() < 100) {
							msg.title = module.title;
						} else {
							msg.title = module.title.substring(0, 100);
						}
						if(StringUtils.isNotBlank(module.content)){
							if (module.content.length() < 200) {
								msg.description = module.content;
							} else {
								msg.description = module.content.substring(0,200);
							}
						}
						bmp = parsePic(module.imgBm);
						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.icon_rect);
						}
						msg.setThumbImage(bmp);

						final SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						wxApi.sendReq(req);
					} else if (module.WeiXinTpye == ShareModule.TYPE_IMG) {	//图片
						// Timeline images are sent without a thumbnail or title, unlike the
						// session image branch.
						if (module.imgBm != null || StringUtils.isNotBlank(module.imagePath)) {
							ext = new WXImageObject();
							if (module.imgBm != null) {
								ext = new WXImageObject(module.imgBm);
							}else{
								((WXImageObject) ext).imagePath = module.imagePath;
							}
							final WXMediaMessage msg = new WXMediaMessage(ext);
							final SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("img");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;// 1
							wxApi.sendReq(req);
						}
					} else if (module.WeiXinTpye == ShareModule.TYPE_VIDEO) {   //视频分享
						ext = new WXVideoObject();
						((WXVideoObject) ext).videoUrl = module.shareUrl;
						final WXMediaMessage msg = new WXMediaMessage(ext);
						// Timeline video limits title and content like webpages and takes its
						// thumbnail only from imgBm.
						if (module.title.length() < 100) {
							msg.title = module.title;
						} else {
							msg.title = module.title.substring(0, 100);
						}
						if(StringUtils.isNotBlank(module.content)){
							if (module.content.length() < 200) {
								msg.description = module.content;
							} else {
								msg.description = module.content.substring(0,200);
							}
						}
						bmp = parsePic(module.imgBm);
						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.icon_rect);
						}
						msg.setThumbImage(bmp);
						
						final SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("video");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						wxApi.sendReq(req);
					} else if (module.WeiXinTpye == ShareModule.TYPE_MUSIC) {   //音乐分享
						ext = new WXMusicObject();
						((WXMusicObject) ext).musicUrl = module.shareUrl;
						((WXMusicObject) ext).musicDataUrl = module.musicDataUrl;
						final WXMediaMessage msg = new WXMediaMessage(ext);
						msg.title = module.title;
						msg.description = module.content;
						if (module.imgBm != null) {
							bmp = parsePic(module.imgBm);
						}	else {
							bmp = parsePic(module.imagePath);
						}
						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.icon_rect);
						}
						msg.setThumbImage(bmp);
						
						final SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("music");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						wxApi.sendReq(req);
					}
				} else {
					// Reached only for a channel other than WECHAT or TIMELINE.
					return -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread; the only nonzero value, -1, shows the failure toast through
			// the shared context.
			if (result.intValue() != 0) {
				Utils.showToast(baseContext,"分享失败");
			}
		}
	}

    /**
     * A bounds-only pass reads the image size, BitmapUtils picks a sample size for a 100 by 100
     * target, the second pass decodes subsampled, and compressImage then lowers the JPEG quality.
     * Returns null for an empty path or a file that fails to decode.
     */
    public static Bitmap parsePic(String filePath){
        Bitmap imgbitmap = null;
        if (!StringUtils.isEmpty(filePath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            opts.inSampleSize = BitmapUtils.calculateInSampleSizeStrict(opts, 100, 100);
            opts.inJustDecodeBounds = false;
            imgbitmap = BitmapFactory.decodeFile(filePath, opts);
            if(imgbitmap!=null){
                return compressImage(imgbitmap);
            }
        }
        return imgbitmap;
    }
	
	/**比例压缩*/
	public static Bitmap parsePic(Bitmap image) {
		// Encodes as JPEG at quality 100, switches to 50 if that is too large, samples toward 200
		// by 200, then runs compressImage. A null image, any exception or an OutOfMemoryError,
		// including a failed decode, yields null.
		Bitmap compressedBitmap = null;
		if (image != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// Because of integer division, quality 50 applies only from 1,049,600 bytes (1025
				// KB) up; 1,048,575 bytes gives 1023 and stays at 100.
				if (baos.toByteArray().length / 1024 > 1024) { //判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出  
					baos.reset();   //重置baos即清空
					image.compress(Bitmap.CompressFormat.JPEG, 50, baos); //这里压缩50%，把压缩后的数据存放到baos中                      
				}
				ByteArrayInputStream isBm = new ByteArrayInputStream( baos.toByteArray());
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				//只读取图片尺寸
				newOpts.inJustDecodeBounds = true;
				// This bounds pass consumes isBm, so the full decode below reads a new stream over
				// the same bytes.
				BitmapFactory.decodeStream(isBm, null, newOpts);
				
				newOpts.inJustDecodeBounds = false;
				//高和宽设置为200
				newOpts.inSampleSize = BitmapUtils.calculateInSampleSizeStrict(newOpts, 200, 200);// 设置缩放比例
				//压缩好比例大小后再进行质量压缩
				compressedBitmap = compressImage(BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts));
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return compressedBitmap;
	}

	/** 图片大于1M时按50%质量压缩 */
	public static byte[] parseBimap(Bitmap image) {
		// Uses the same 1024 KB rule as parsePic(Bitmap) but returns the JPEG bytes. A null bitmap
		// or a failure gives null.
		byte[] imgBytes = null;
		if (image != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				if (baos.toByteArray().length / 1024 > 1024) { // 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
					baos.reset(); // 重置baos即清空
					image.compress(Bitmap.CompressFormat.JPEG, 50, baos); // 这里压缩50%，把压缩后的数据存放到baos中
				}
				imgBytes = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return imgBytes;
	}

	/**质量压缩，压缩到30k以下*/
	public static Bitmap compressImage(Bitmap image) {   
		// Re-encodes at falling JPEG quality until the data is at most 30 KB by integer division,
		// then decodes those bytes into a new Bitmap of the same pixel size. image must be
		// non-null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);//质量压缩方法，把压缩后的数据存放到baos中  
		// The check is length/1024 > 30, so the loop runs while the JPEG is at least 31,744 bytes,
		// down to quality 0.
		while(baos.toByteArray().length / 1024 >30 && options >= 0){
			baos.reset();//重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options,baos);//这里压缩options%，把压缩后的数据存放到baos中
			options -=10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream( baos.toByteArray()); //把压缩后的数据baos存放到ByteArrayInputStream中  
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
		return bitmap;
	}

    /**
     * 保存bitmap
     *
     * @param bitmap
     * @return
     */
    public static String storeToFile(Bitmap bitmap) {
        // The file goes in a fixed folder under external storage and is named by the current
        // milliseconds, e.g. gewaratemp/tempshare followed by the digits and .jpg.
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        String dirPath = sdcard + "/gewaratemp/";
        String bitmPath = dirPath + "tempshare" + System.currentTimeMillis() + ".jpg";
        FileOutputStream fos = null;
        boolean result = false;
        File file = new File(bitmPath);
        if (!file.getParentFile().exists()) {
            // Parent folders are created first so that createNewFile and the stream can open the
            // file.
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Writes JPEG at quality 90. The path is returned only when compress and flush finish
            // without an exception, otherwise null; errors on close are ignored.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            result = true;
        } catch (Exception e1) {
            e1.printStackTrace();
            result = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return result ? bitmPath : null;
    }

    /**
     * 清除临时文件夹
     */
    public static void clearCache() {
        // Deletes only the direct entries of that folder, not the folder itself or anything inside
        // subfolders. If that path is a plain file, the file is deleted instead. Exceptions are
        // printed and swallowed.
        try {
            String sdcard = Environment.getExternalStorageDirectory()
                    .getPath();
            String dirPath = sdcard + "/gewaratemp/";
            File file = new File(dirPath);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File[] fileArr = file.listFiles();
                    // listFiles gives null when the listing fails; in that case, as for an empty
                    // folder, nothing is deleted.
                    if (fileArr == null || fileArr.length == 0) {
                        return;
                    }
                    for (int i = 0; i < fileArr.length; i++) {
                        fileArr[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static Bitmap compress(View view, int w, int h) {
		Bitmap returnBm = null;
		try {
			// Renders the view onto a new w by h ARGB_4444 bitmap and passes it once through
			// quality-100 JPEG, returning the decoded copy. Only OutOfMemoryError is caught and
			// turns into null.
			Bitmap comparedBitmap = Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_4444);
			Canvas compareCanvas = new Canvas(comparedBitmap);
			// The view draws at its own layout size, so anything outside w by h is clipped.
			view.draw(compareCanvas);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			comparedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			returnBm = BitmapFactory.decodeStream(isBm, null, null);
			Utils.Log("bitmap", "bitmap w:" + returnBm.getWidth()+ " h:" + returnBm.getHeight() + "size:"+baos.toByteArray().length);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			returnBm = null;
		}
		return returnBm;
	}

}
