package q2;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

@Deprecated
public interface f_2 {
    /**
     * Implementers receive a context together with both collaborators in one call.
     */
    void b(Context context, Glide glide, Registry registry);
}
