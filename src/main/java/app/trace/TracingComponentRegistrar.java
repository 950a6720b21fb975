package app.trace;

import c0.d_2;
import c0.e_2;
import c0.j_2;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps every component that reports a name from g() so its factory runs inside a trace section;
 * components without one are passed through unchanged, so the returned list keeps the same size
 * and order.
 */
public class TracingComponentRegistrar implements j_2 {

    @Override
    public List<d_2<?>> a(ComponentRegistrar componentRegistrar) {
        List<d_2<?>> tracedComponents = new ArrayList<d_2<?>>();
        List<d_2<?>> components = componentRegistrar.getComponents();
        for (final d_2<?> component : components) {
            final String interfaces = component.g();
            if (interfaces != null) {
                // Wrap the component's factory so its creation runs inside a named trace section
                final d_2<?> tracedComponent = component.r((e_2 container) -> {
                    // The finally block ends the section even when the factory throws, keeping
                    // begin and end calls paired on this thread.
                    try {
                        TraceSection.beginTrace(interfaces);
                        return component.f().a(container);
                    } finally {
                        TraceSection.endTrace();
                    }
                });
                tracedComponents.add(tracedComponent);
            } else {
                tracedComponents.add(component);
            }
        }
        return tracedComponents;
    }
}
