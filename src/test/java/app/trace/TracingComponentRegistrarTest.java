/*
 * Checks that processRegistrar keeps the registrar's order, returns an unnamed component as the
 * same instance, and replaces a named one with a new component that keeps the name and still
 * builds the factory's value.
 */
package app.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.firebase.components.Component;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {

    @Test
    public void namedComponentsAreWrappedInOrderAndStillCreate() {
        final Component<String> named = Component.builder(String.class).name("named")
                .factory(container -> "created").build();
        final Component<Integer> unnamed = Component.of(Integer.class, 7);
        final List<Component<?>> processed = new TracingComponentRegistrar().processRegistrar(
                () -> Arrays.<Component<?>>asList(unnamed, named));

        assertEquals(2, processed.size());
        assertSame(unnamed, processed.get(0));
        assertNotSame(named, processed.get(1));
        assertEquals("named", processed.get(1).getName());
        // Called with a null container; the original factory ignores it, so "created" comes back
        // only when the replacement calls through to it.
        assertEquals("created", processed.get(1).getFactory().create(null));
    }
}
