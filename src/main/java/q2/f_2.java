package q2;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.i_2;

@Deprecated
public interface f_2 {
    /**
     * Implementers receive a context together with both collaborators in one call.
     */
    void b(Context context, b_2 glide, i_2 registry);
}
