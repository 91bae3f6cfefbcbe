// Stand-in for Glide (the served Glide needs unserved androidx): where the load chain starts.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        // A new manager on every call, not bound to the context's lifecycle as in Glide.
        return new RequestManager(context);
    }
}
