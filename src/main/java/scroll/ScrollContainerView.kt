package scroll

import android.content.Context
import android.widget.ScrollView

/**
 * The vertical scroller a long canvas is placed in.
 */
class ScrollContainerView(context: Context) : ScrollView(context)
