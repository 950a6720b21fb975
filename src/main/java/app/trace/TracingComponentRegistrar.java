package app.trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps every component that reports a name from getName() so its factory runs inside a trace section;
 * components without one are passed through unchanged, so the returned list keeps the same size
 * and order.
 */
public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        List<Component<?>> tracedComponents = new ArrayList<Component<?>>();
        List<Component<?>> components = componentRegistrar.getComponents();
        for (final Component<?> component : components) {
            final String name = component.getName();
            if (name != null) {
                // Wrap the component's factory so its creation runs inside a named trace section
                final Component<?> tracedComponent = ((Component<Object>) component).withFactory((ComponentContainer container) -> {
                    // The finally block ends the section even when the factory throws, keeping
                    // begin and end calls paired on this thread.
                    try {
                        TraceSection.beginTrace(name);
                        return component.getFactory().create(container);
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
