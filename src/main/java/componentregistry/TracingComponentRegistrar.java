/*
 * Rewraps each component a ComponentRegistrar provides. When a component's g() value is non-null,
 * its factory call runs between c_2.b and c_2.a; components with a null value pass through
 * unchanged, and the returned list keeps the registrar's order.
 */
package componentregistry;

import com.google.firebase.components.ComponentRegistrar;

import i1.d_2;
import i1.e_2;
import i1.j_2;

import java.util.ArrayList;
import java.util.List;

import componentregistry.c_2;

public class TracingComponentRegistrar implements j_2 {
    private static Object callWithTrace(String traceName, d_2 original, e_2 container) {
        // c_2.a sits in finally, so it follows c_2.b even when the factory throws.
        try {
            c_2.b(traceName);
            return original.f().a(container);
        } finally {
            c_2.a();
        }
    }

    @Override
    public List a(ComponentRegistrar registrar) {
        List result = new ArrayList();
        for (d_2 original : registrar.getComponents()) {
            d_2 comp = original;
            String traceName = original.g();
            if (traceName != null) {
                comp = original.r(container -> callWithTrace(traceName, original, container));
            }
            result.add(comp);
        }
        return result;
    }
}
