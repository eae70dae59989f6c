// Stand-in for the androidx.window interface androidx.window.area.WindowAreaSessionCallback: only its name is used.
package androidx.window.area;

public interface WindowAreaSessionCallback {
}
