/*
 * Keeps image size query suffixes of the form "?w=W&h=H", a size map filled by init, and Bitmap
 * helpers that shrink images. parsePic re-encodes a photo as JPEG, decodes it with a sample size
 * so the longer side comes near 120 or 160 pixels, then hands it to compressImage. compressImage
 * lowers JPEG quality in steps of 10 until the encoded bytes fit its size limit or quality runs
 * out. appendHeaderLogo swaps any query on a logo string for the 90x90 suffix.
 */
package com.telmetor.bnf.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class ImageParamUtils {
	
	/**
	 * Null until init runs; keys are the size suffix strings, so lookups match by string equality.
	 */
	private static HashMap<String, ImgArgsSet> keyPairs;
	
	public static final String w16h16 = "?w=16&h=16";
	public static final String w30h30 = "?w=30&h=30";
	public static final String w40h40 = "?w=40&h=40";
	public static final String w50h50 = "?w=50&h=50";
	public static final String w60h80 = "?w=60&h=80";
	
	public static final String w70h56 = "?w=70&h=56";
	public static final String w72h96 = "?w=72&h=96";
	public static final String w80h60 = "?w=80&h=60";
	public static final String w80h100 = "?w=80&h=100";
	public static final String w90h90 = "?w=90&h=90";
	public static final String w90h120 = "?w=90&h=120";
	public static final String w96h72 = "?w=96&h=72";
	public static final String w96h128 = "?w=96&h=128";
	public static final String w100h50 = "?w=100&h=50";
	public static final String w100h95 = "?w=100&h=95";
	public static final String w100h100 = "?w=100&h=100";
	public static final String w110h50 = "?w=110&h=50";
	public static final String w110h80 = "?w=110&h=80";
	public static final String w120h60 = "?w=120&h=60";
	public static final String w120h160 = "?w=120&h=160";
	public static final String w140h150 = "?w=140&h=150";
	public static final String w150h150 = "?w=150&h=150";
	public static final String w150h160 = "?w=150&h=160";
	public static final String w150h200 = "?w=150&h=200";
	public static final String w160h60 = "?w=160&h=60";
	public static final String w160h120 = "?w=160&h=120";
	public static final String w170h150 = "?w=170&h=150";
	public static final String w180h120 = "?w=180&h=120";
	public static final String w180h240 = "?w=180&h=240";
	public static final String w180h295 = "?w=180&h=295";
	public static final String w190h80 = "?w=190&h=80";
	public static final String w190h140 = "?w=190&h=140";
	public static final String w195h260 = "?w=195&h=260";
	public static final String w200h150 = "?w=200&h=150";
	public static final String w200h160 = "?w=200&h=160";
	public static final String w200h200 = "?w=200&h=200";
	public static final String w200h300 = "?w=200&h=300";
	public static final String w210h280 = "?w=210&h=280";
	public static final String w230h60 = "?w=230&h=60";
	public static final String w240h320 = "?w=240&h=320";
	public static final String w250h200 = "?w=250&h=200";
	public static final String w260h70 = "?w=260&h=70";
	public static final String w260h120 = "?w=260&h=120";
	public static final String w260h180 = "?w=260&h=180";
	public static final String w270h200 = "?w=270&h=200";
	public static final String w270h240 = "?w=270&h=240";
	public static final String w280h190 = "?w=280&h=190";
	public static final String w300h300 = "?w=300&h=300";
	public static final String w300h460 = "?w=300&h=460";
	public static final String w360h480 = "?w=360&h=480";
	public static final String w375h500 = "?w=375&h=500";
	public static final String w390h265 = "?w=390&h=265";
	public static final String w400h400 = "?w=400&h=400";
	public static final String w420h220 = "?w=420&h=220";
	public static final String w450h600 = "?w=450&h=600";
	public static final String w460h300 = "?w=460&h=300";
	public static final String w48h64 = "?w=48&h=64";
	public static final String w600h400 = "?w=600&h=400";
	public static final String w600h600 = "?w=600&h=600";
	
	public static final String SUFFIX = "&r=c";
	
	/**
	 * Creates the map only once, but every call puts all entries again, replacing earlier values
	 * under the same keys.
	 */
	public static void init(){
		if(keyPairs == null){
			keyPairs = new HashMap<String, ImgArgsSet>();
		}
		
		ImgArgsSet img1 = new ImgArgsSet(w360h480, w240h320);
		keyPairs.put(w360h480, img1);
		ImgArgsSet img2 = new ImgArgsSet(w360h480, w150h200);
		keyPairs.put(w240h320, img2);
		ImgArgsSet img3 = new ImgArgsSet(w240h320, w96h128);
		keyPairs.put(w150h200, img3);
		ImgArgsSet img4 = new ImgArgsSet(w150h200, w60h80);
		keyPairs.put(w96h128, img4);
		ImgArgsSet img5 = new ImgArgsSet(w96h128, w60h80);
		keyPairs.put(w60h80, img5);
		ImgArgsSet img6 = new ImgArgsSet(w400h400, w200h200);
		keyPairs.put(w300h300, img6);
		ImgArgsSet img7 = new ImgArgsSet(w300h300, w100h100);
		keyPairs.put(w200h200, img7);
		ImgArgsSet img8 = new ImgArgsSet(w200h200, w100h100);
		keyPairs.put(w100h100, img8);
		ImgArgsSet img9 = new ImgArgsSet(w600h400, w280h190);
		keyPairs.put(w460h300, img9);
		ImgArgsSet img10 = new ImgArgsSet(w600h400, w460h300);
		keyPairs.put(w600h400, img10);
		ImgArgsSet img11 = new ImgArgsSet(w460h300, w180h120);
		keyPairs.put(w280h190, img11);
		ImgArgsSet img12 = new ImgArgsSet(w280h190, w180h120);
		keyPairs.put(w180h120, img12);
		ImgArgsSet img13 = new ImgArgsSet(w600h600, w300h300);
		keyPairs.put(w400h400, img13);
		ImgArgsSet img14 = new ImgArgsSet(w600h600, w400h400);
		keyPairs.put(w600h600, img14);
		// HashMap.put replaces the value already stored under w600h600, so after init that key
		// maps to img15, whose first argument is "WIFI", not to img14.
		ImgArgsSet img15 = new ImgArgsSet("WIFI", w400h400);
		keyPairs.put(w600h600, img15);
	}
	
	/**
	 * Example: "a.png" gives "a.png?w=90&h=90", and "a.png?w=50&h=50" gives the same. A logo that
	 * StringUtils.isBlank reports blank gives "".
	 */
	public static String appendHeaderLogo(String logo){

		String prefix = "";
		if(StringUtils.isBlank(logo)){
			return prefix;
		}
		
		final String p = "?w=90&h=90";
		if(logo.indexOf("?") == -1){
			prefix = logo + p;
		} else {
			// Cuts at the first '?', so every parameter after it is dropped, not just w and h.
			prefix = logo.substring(0, logo.indexOf("?")) + p;	
		}
		
		return prefix;
	}
	
	/**
	 * The result is a new Bitmap decoded from the final JPEG bytes, so it carries JPEG losses; the
	 * input Bitmap is left as it is.
	 */
	public static Bitmap compressImage(Bitmap image) {
		 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;

		// Integer division means only 31744 bytes or more (31 KB) keeps looping. After the pass at
		// quality 0, options becomes -10 and the loop stops, so the output can still be larger
		// than the limit.
		while (baos.toByteArray().length / 1024 > 30 && options >= 0) { 
			baos.reset(); 

			// The first pass inside the loop still uses quality 100, then 90, 80 and so on down to
			// 0, because options drops only after each encode.
			image.compress(Bitmap.CompressFormat.JPEG, options, baos); 
			options -= 10;
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap; 
  
	}
	  
	   
	/**
	 * Downsamples first and then compresses, so compressImage works on a much smaller bitmap than
	 * the photo.
	 */
	public static Bitmap parsePic(Bitmap photo) {
		  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
   
		// Over 1024 KB (1048576 bytes, plus the remainder integer division drops) triggers one
		// re-encode at quality 50; there is no further step down here.
		if (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
  
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With this flag set, decoding only fills outWidth and outHeight and allocates no pixels;
		// it is cleared before the real decode.
		newOpts.inJustDecodeBounds = true;  
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;   
   
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		float hh = 160f;
		float ww = 120f;

		int be = 1;
		// Only the longer side is checked; a square one counts as tall. Example: 1000x800 gives
		// 1000/120 = 8.33, cast to 8.
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w <= h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}

		// Keeps the sample size at least 1 for any case the branches above do not raise.
		if (be <= 0) {
			be = 1;
		}

		// The decoder rounds this down to a power of two, so be = 8 from 1000x800 decodes at
		// 125x100, and be = 5 acts as 4.
		newOpts.inSampleSize = be; 

		// A fresh stream is needed because the bounds pass has already read the first one to its
		// end.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts); 
		return compressImage(bitmap);
		 
	}
	
}
