// Stand-in for androidx.lifecycle.Observer, which is served only inside an AAR: the one-method
// interface that the library's event buses take.
package androidx.lifecycle

fun interface Observer<T> {
    fun onChanged(value: T)
}
