package glidemodule;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import q2.f_2;

/**
 * Supplies an empty b, so subclasses override only what they need.
 */
public abstract class BaseGlideModule implements f_2 {
    @Override
    public void b(Context context, Glide glide, Registry registry) {
    }
}
