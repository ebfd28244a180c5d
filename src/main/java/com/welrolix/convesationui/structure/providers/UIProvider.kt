/*
 * Base for element providers: subclasses set baseConfig in their init blocks and pass new adapters
 * through configure, which chains that base setup with any configuration a caller has set.
 */
package com.welrolix.convesationui.structure.providers

abstract class UIProvider<Factory, Adapter, DataElement> {

    protected var baseConfig: (Adapter) -> Adapter = { it }

    @JvmName("applyBaseConfig")
    protected fun setBaseConfig(config: (Adapter) -> Adapter) { baseConfig = config }

    // The base configuration is always applied first; the set configuration follows if it differs from it.
    open var configure: (Adapter) -> Adapter = baseConfig

        get() {
            // A new lambda is built on each read, and it returns the adapter it received, so both
            // steps must change that adapter in place.
            return {
                baseConfig(it)
                if (baseConfig != field) {
                    field(it)
                }
                it
            }
        }

    open var customize: ((Adapter, DataElement?) -> Adapter)? = null

    internal fun revertChanges(adapter: Adapter) {
        customize?.let { configure(adapter) }
    }

    abstract var overrideFactory: Factory

    interface UIInfoFactory {
        fun info(): ViewInfo
    }
}
