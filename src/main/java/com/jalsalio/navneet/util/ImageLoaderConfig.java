package com.jalsalio.navneet.util;

import android.content.Context;
import android.util.Log;

import com.jalsalio.navneet.R;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderConfig {
	public static File cacheDir = null;
	public static int emptyImageRes = R.drawable.ic_empty;
	public static List<String> urlList = null;
	public static c.e.a.b.c_2 displayOptions = null;
	public static c.e.a.b.e_2 loaderConfig = null;
	private static String tag = "ImageLazyLoadingConfig";

	public static void init(Context context) {
		try{
			c.e.a.b.c_2.b_2 displayOptionsBuilder = new c.e.a.b.c_2.b_2();
			displayOptionsBuilder.C(emptyImageRes); 
			displayOptionsBuilder.A(emptyImageRes);
			displayOptionsBuilder.B(emptyImageRes);			
			displayOptionsBuilder.u(true);
			displayOptionsBuilder.v(true);	
			displayOptionsBuilder.y(true);
			displayOptions = displayOptionsBuilder.t();


			cacheDir = c.e.a.c.e_2.a(context);
			urlList = Collections.synchronizedList(new LinkedList<String>());
			c.e.a.b.e_2.b_2 builder = new c.e.a.b.e_2.b_2(context);
			builder.H(480, 800);
			builder.K(3);
			builder.L(4);
			builder.J(c.e.a.b.j.g_2.FIFO);
			builder.v();
			builder.G(new c.e.a.a.b.e.c_2(2 * 1024 * 1024));
			builder.I(2 * 1024 * 1024);
			builder.w(new c.e.a.a.a.c.b_2(cacheDir));
			builder.z(50 * 1024 * 1024);
			builder.x(100);
			builder.y(new c.e.a.a.a.d.b_2());
			builder.E(new c.e.a.b.m.a_2(context));
			builder.u(c.e.a.b.c_2.t());
			loaderConfig = builder.t();
		}catch (NullPointerException e) {
			Log.e(tag, "init "+e.toString());
		}
	}
}
