// Stand-in for androidx.camera.core (the old CameraX alpha API; the camera is a device): binds use cases to a lifecycle (unbound when it is destroyed) and unbinds them.
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps one static list of bound use cases and calls onBind as soon as they are bound, whatever
 * the lifecycle's state, whereas CameraX starts them only once the lifecycle is started.
 */
public final class CameraX {
    public enum LensFacing {
        FRONT,
        BACK
    }

    private static final List<UseCase> sBound = new ArrayList<>();

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner owner, final UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        for (UseCase useCase : useCases) {
            if (sBound.contains(useCase)) continue;
            sBound.add(useCase);
            useCase.onBind();
        }
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) unbind(useCases);
            }
        });
    }

    public static void unbind(UseCase... useCases) {
        for (UseCase useCase : Arrays.asList(useCases)) {
            if (sBound.remove(useCase)) useCase.onUnbind();
        }
    }

    public static void unbindAll() {
        List<UseCase> bound = new ArrayList<>(sBound);
        sBound.clear();
        for (UseCase useCase : bound) useCase.onUnbind();
    }

    public static boolean isBound(UseCase useCase) {
        return sBound.contains(useCase);
    }
}
