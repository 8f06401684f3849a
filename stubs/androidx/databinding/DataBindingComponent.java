// Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler generates per app (this app declares no binding adapters).
package androidx.databinding;

public interface DataBindingComponent {
}
