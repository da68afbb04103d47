/*
 * Holds a Bitmap with the Uri and Drawable it was created alongside, all set once in the
 * constructor. Only the Bitmap is readable.
 */
package com.brivatia.sunlogin.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class Entity implements ImageEntity{
	Uri uri;
	Bitmap bitmap;
	Drawable drawable;

	
	public Entity(Uri uri,Bitmap bitmap,Drawable drawable){
		this.uri=uri;
		this.bitmap=bitmap;
		this.drawable=drawable;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
}
