/*
 * Receives each stage of a Glide request's load: start, a ready resource with its transition,
 * failure and clearing. It holds that request, reports its size through a SizeCallback, and can
 * remove that callback again.
 */
package target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

import lifecycle.LifecycleCallbacks;

import transition.ResourceTransition;

public interface ResourceTarget extends LifecycleCallbacks {
    Request getRequest();

    void getSize(SizeCallback cb);

    void onLoadCleared(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    void onLoadStarted(Drawable placeholder);

    void onResourceReady(Object resource, ResourceTransition transition);

    void removeCallback(SizeCallback cb);

    void setRequest(Request request);
}
