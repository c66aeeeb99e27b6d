/*
 * A LayoutInflater that applies theme attributes to the views it creates. Views built by its
 * onCreateView overrides, and by the PrivateWrapperFactory2 it installs before each inflate, pass
 * through checkAttr. checkAttr reads the view's WFTheme XML attributes and applies the background
 * color, typeface and text size looked up through WFThemeManager. Factories set on it are wrapped
 * in WrapperFactory or WrapperFactory2, and clones stay WFThemeLayoutInflater instances.
 */
package com.ralrevio.wsm.theme

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.ralrevio.wsm.R
import com.ralrevio.wsm.manager.WFThemeManager

import org.xmlpull.v1.XmlPullParser

class WFThemeLayoutInflater : LayoutInflater {
    constructor(context: Context) : super(context) {
        setUpLayoutFactories(false)
    }

    constructor(
        original: LayoutInflater,
        newContext: Context,
        cloned: Boolean
    ) : super(original, newContext) {
        setUpLayoutFactories(cloned)
    }

    /**
     * Returning this type keeps theming in inflaters derived by cloning, such as the one
     * WFThemeContextWrapper creates; the true flag skips re-wrapping the factories copied from
     * this inflater.
     */
    override fun cloneInContext(newContext: Context): LayoutInflater {
        return WFThemeLayoutInflater(this, newContext, true)
    }

    /**
     * 继承重写的目的是为了重新setPrivateFactory()
     */
    override fun inflate(parser: XmlPullParser?, root: ViewGroup?, attachToRoot: Boolean): View {
        // Runs before super.inflate so that views created during this inflation can go through the
        // private factory.
        setPrivateFactoryInternal()
        return super.inflate(parser, root, attachToRoot)
    }

    @Throws(ClassNotFoundException::class)
    override fun onCreateView(name: String, attrs: AttributeSet): View {
        // A bare "View" tag goes through super's prefixed lookup. A full class name goes to
        // createView with an empty prefix; any other name is looked up in the framework packages.
        val view: View = if (name == "View") {
            super.onCreateView(name, attrs)
        } else if (name.contains('.')) {
            createView(name, "", attrs)
        } else {
            createFrameworkView(name, attrs)
        }
        // Applies the WFTheme attributes of this tag to the new view.
        checkAttr(context, view, attrs)
        return view
    }

    @Throws(ClassNotFoundException::class)
    private fun createFrameworkView(name: String, attrs: AttributeSet): View {
        // Prefixes are tried in order, and a ClassNotFoundException moves on to the next. For
        // example, WebView fails as android.widget.WebView and succeeds as android.webkit.WebView,
        // while SurfaceView misses all three and falls to super.
        for (prefix in arrayOf("android.widget.", "android.webkit.", "android.app.")) {
            try {
                createView(name, prefix, attrs)?.let { return it }
            } catch (e: ClassNotFoundException) {
            }
        }
        return super.onCreateView(name, attrs)
    }

    @Throws(ClassNotFoundException::class)
    override fun onCreateView(parent: View?, name: String, attrs: AttributeSet): View {
        val view = super.onCreateView(parent, name, attrs)
        checkAttr(context, view, attrs)
        return view
    }

    override fun onCreateView(
        viewContext: Context,
        parent: View?,
        name: String,
        attrs: AttributeSet?
    ): View? {
        // Reads the theme attributes with viewContext rather than the inflater's own context, so a
        // themed view context is respected.
        val view = super.onCreateView(viewContext, parent, name, attrs)
        checkAttr(viewContext, view, attrs)
        return view
    }

    override fun setFactory(factory: Factory?) {
        // A factory that is not yet a WrapperFactory (e.g. AppCompat's) is wrapped, so the views it
        // creates get checkAttr. A wrapper, or null, is set unchanged.
        if (factory != null && factory !is WrapperFactory) {
            super.setFactory(WrapperFactory(factory))
        } else {
            super.setFactory(factory)
        }
    }

    override fun setFactory2(factory2: Factory2?) {
        // Same wrapping rule as setFactory, applied to Factory2.
        if (factory2 != null && factory2 !is WrapperFactory2) {
            super.setFactory2(WrapperFactory2(factory2))
        } else {
            super.setFactory2(factory2)
        }
    }

    private fun setPrivateFactoryInternal() {
        // Reflection, equal: setPrivateFactory(PrivateWrapperFactory2(context, this));
        val setPrivateFactoryMethod =
            ReflectionUtils.getMethod(LayoutInflater::class.java, "setPrivateFactory")
        // The private factory needs a Factory2 to wrap, which the context supplies when it is, for
        // example, an Activity. With any other context, or when reflection finds no method,
        // nothing is installed.
        val contextFactory2 = context as? Factory2 ?: return
        setPrivateFactoryMethod?.let {
            ReflectionUtils.invokeMethod(
                this,
                setPrivateFactoryMethod,
                PrivateWrapperFactory2(contextFactory2, this)
            )
        }
    }

    private fun setUpLayoutFactories(cloned: Boolean) {
        if (cloned) {
            // If the factory is cloned, the factory has been changed, not need to set a wrapper factory.
            return
        }
        // Setting a factory copied from the original inflater again routes it through the
        // setFactory overrides above, which wrap it; setFactory2 sets both factories.
        if (factory2 != null && factory2 !is WrapperFactory2) {
            // Factory is re-set only when Factory2 is null or already wrapped.
            setFactory2(factory2)
        } else if (factory != null && factory !is WrapperFactory) {
            setFactory(factory)
        }
    }

    companion object {
        /**
         * Returns a new inflater on each call rather than a shared one.
         */
        fun from(context: Context): WFThemeLayoutInflater {
            return WFThemeLayoutInflater(context)
        }

        fun checkAttr(context: Context?, view: View?, attrs: AttributeSet?) {
            if (context == null || view == null || attrs == null) {
                return
            }

            // Absent attributes read as -1 or false, which skips that step; a null context, view
            // or attrs skips everything.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WFTheme)
            val currentColor = typedArray.getInt(R.styleable.WFTheme_wf_themeColor, -1)
            val currentFont = typedArray.getInt(R.styleable.WFTheme_wf_themeFont, -1)
            val sizeChanged = typedArray.getBoolean(R.styleable.WFTheme_wf_themeFontSize, false)
            val separatorStyle = typedArray.getInt(R.styleable.WFTheme_wf_themeSeparator, -1)
            if (currentColor != -1) {
                // The theme number goes through the current WFThemeManager theme to a color
                // resource, which becomes the view's background.
                view.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        WFThemeManager.get().colorResourceId(currentColor)
                    )
                )
            }

            if (currentFont != -1 && view is TextView) {
                // A missing font resource is printed and ignored, so inflation goes on and the
                // text size below is still applied, in pixels.
                try {
                    ResourcesCompat.getFont(context, WFThemeManager.get().fontResourceId(currentFont))
                        ?.let {
                            view.typeface = it
                        }
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                }
                if (sizeChanged) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, WFThemeManager.get().fontSize(currentFont).toFloat())
                }
            }
            // Recycled only after every value has been read, since a recycled TypedArray must not
            // be used again.
            typedArray.recycle()
        }
    }


}
