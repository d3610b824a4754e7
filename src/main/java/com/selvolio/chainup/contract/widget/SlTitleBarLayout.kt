/*
 * A collapsing title bar that inflates its own layout and installs its toolbar as the host
 * activity's action bar. The toolbar's navigation button finishes the activity, and the collapsing
 * title is styled here. The title comes from the layout attribute or the title property, and child
 * views are looked up through findCachedView.
 */
package com.selvolio.chainup.contract.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.chainup.exchange.bikicoin.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.selvolio.chainup.Styleables
import com.selvolio.chainup.ViewIds

class SlTitleBarLayout(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Created lazily on the first lookup; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * The initializer sets the field directly; only later assignments, including the one from
     * applyAttributes, push the text to the collapsing toolbar.
     */
    var title: String = ""
        set(value) {
            field = value
            (findCachedView(ViewIds.collapsingToolbar) as CollapsingToolbarLayout?)?.also {
                it.title = field
            }
        }

    init {
        inflater.inflate(R.layout.sl_title_bar_layout, this)
        // The context must be an AppCompatActivity, otherwise this cast throws.
        val appCompatActivity = context as AppCompatActivity
        appCompatActivity.setSupportActionBar(findCachedView(ViewIds.toolbar) as Toolbar?)
        (findCachedView(ViewIds.toolbar) as Toolbar?)?.also {
            it.setNavigationOnClickListener(
                NavigationClickListener(appCompatActivity)
            )
        }
        (findCachedView(ViewIds.collapsingToolbar) as CollapsingToolbarLayout?)?.also {
            it.setExpandedTitleTextAppearance(R.style.sl_entrust_details_expanded_title)
            it.setCollapsedTitleTextAppearance(R.style.sl_entrust_details_collapsed_title)
            it.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD)
            it.expandedTitleGravity = Gravity.BOTTOM
        }
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        attrs?.also {
            val typedArray: TypedArray = context.obtainStyledAttributes(it, Styleables.slTitleBarLayout, 0, 0)
            // A missing attribute leaves the title empty.
            title = typedArray.getString(0) ?: ""
            typedArray.recycle()
        }
    }

    fun findCachedView(id: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap<Int, View?>().also {
                viewCache = it
            }
        }
        var view = cache[id]
        // A null result is stored but searched for again on the next call, since null counts as a
        // miss.
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }
}
