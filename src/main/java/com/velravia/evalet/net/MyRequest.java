/*
 * Keeps one Volley RequestQueue per tag in a static map, behind a singleton. getInstance(ctx, tag)
 * must be called with a tag before requests are added under it, because addToRequestQueue only
 * looks the queue up and drops the request when none exists. An empty or null tag maps to
 * "default" everywhere.
 */
package com.velravia.evalet.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public class MyRequest {
  public static final String TAG = "default";
  private static MyRequest instance;
  private static HashMap<String,RequestQueue> hashMap=new HashMap<>();
  private RequestQueue queue;
  private MyRequest(Context context) {
  }

  public static MyRequest getInstance(Context ctx,String tag) {
    if (instance == null)
      instance = new MyRequest(ctx);
    tag = TextUtils.isEmpty(tag) ? TAG : tag;
    RequestQueue temp= hashMap.get(tag);
    if(temp==null){
      // The queue is built on the application context, so it does not depend on the lifetime of
      // the caller's Context.
      RequestQueue queue= Volley.newRequestQueue(ctx.getApplicationContext());
      hashMap.put(tag,queue);
    }

    return instance;
  }

  public <T>void addToRequestQueue(Request<T> request,String tag) {
    // An empty tag is treated as TAG, both on the request and for the queue lookup below.
    tag = TextUtils.isEmpty(tag) ? TAG : tag;
    request.setTag(tag);
    RequestQueue queue=hashMap.get(tag);
    if(queue!=null){
      queue.add(request);
    }

  }

   public <T> void addToRequestQueue(Request<T> request) {
     addToRequestQueue(request, TAG);
   }
  public void cancelRequests(String tag){
    tag = TextUtils.isEmpty(tag) ? TAG : tag;
    RequestQueue queue=hashMap.get(tag);
    if(queue!=null){
      // Every request added under a tag carries that same tag, so cancelAll(tag) cancels all
      // pending requests on that queue.
      queue.cancelAll(tag);
    }
  }
}
