/**
 * Stand-in for the maker's licensing library, which is not to be had. It holds no key, so no
 * licence verifies.
 */
module com.sytador.licensefx {
    exports com.sytador.licensefx.core;
    exports com.sytador.licensefx.model;
}
