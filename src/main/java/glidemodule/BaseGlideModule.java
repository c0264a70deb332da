package glidemodule;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.i_2;

import glidemodule.f_2;

/**
 * Supplies an empty b, so subclasses override only what they need.
 */
public abstract class BaseGlideModule implements f_2 {
    @Override
    public void b(Context context, b_2 glide, i_2 registry) {
    }
}
