/*
 * Runs a screen's state. Dispatched events are queued and handed one at a time to handler objects,
 * matched by method name through reflection. The state a handler returns replaces the current one,
 * and setState notifies every subscribed listener, such as BaseStateViewModel. bindViewModel ties
 * a view model's subscription to a lifecycle owner's destruction. The state, the queue and the
 * dispatching flag are plain fields with no locking.
 */
package mvvm.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.TransientState;
import via.statemachine.interfaces.IEventHandler;
import via.statemachine.interfaces.StateChangeListener;
import via.statemachine.logging.ILogger;

/**
 * Holds the current state. An event goes to the first handler with a method
 * {@code handle<EventName less "Event">(State, Event)}; the state it returns (when not null) becomes
 * current and every listener hears of it. Events sent while one is handled wait their turn.
 */
public class StateMachine {
    private static final String TAG = "StateMachine";
    /**
     * A fixed-size list backed by the constructor's array; handlers are tried in that order, and
     * the first match wins.
     */
    private final List<IEventHandler> handlers;
    private final List<StateChangeListener> listeners = new ArrayList<>();
    private final Queue<Event> pending = new ArrayDeque<>();
    private final ILogger logger;
    private State state = new EmptyState();
    /**
     * True while dispatch drains the queue; a nested dispatch sees it and only enqueues.
     */
    private boolean dispatching;

    public StateMachine(ILogger logger, IEventHandler... handlers) {
        this.logger = logger;
        this.handlers = Arrays.asList(handlers);
    }

    public State getState() {
        return state;
    }

    public boolean isStateInstanceOf(Class<?> stateClass) {
        return stateClass.isInstance(state);
    }

    public boolean isTransientState(Class<?> stateClass) {
        return TransientState.class.isAssignableFrom(stateClass);
    }

    /** Back to the empty state; listeners are kept. */
    public void reset() {
        pending.clear();
        setState(new EmptyState());
    }

    public void subscribe(StateChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unsubscribe(StateChangeListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(Event.Builder builder) {
        dispatch(builder.build());
    }

    public void dispatch(Class<? extends Event> eventClass, Object payload) {
        dispatch(new Event.Builder(eventClass).setPayload(payload));
    }

    public void dispatch(Event event) {
        pending.add(event);
        // Example: a listener that dispatches B while A's new state is being announced only adds B
        // here. The outer loop handles B after A's listeners return, so states change in order.
        if (dispatching) return;
        dispatching = true;
        try {
            Event next;
            while ((next = pending.poll()) != null) {
                State newState = handle(next);
                if (newState != null) setState(newState);
            }
        } finally {
            dispatching = false;
        }
    }

    private State handle(Event event) {
        String name = event.getClass().getSimpleName();
        // Example: an event class PickupSelectedEvent maps to handlePickupSelected, while a class
        // without the suffix keeps its full name.
        String methodName = "handle" + (name.endsWith("Event") ? name.substring(0, name.length() - 5) : name);
        for (IEventHandler handler : handlers) {
            // getMethods lists only public methods, inherited ones included. The first parameter's
            // type is not checked, only the parameter count and that the second one accepts this
            // event.
            for (Method method : handler.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == 2
                        && method.getParameterTypes()[1].isInstance(event)) {
                    logger.d(TAG, state + " <- " + event);
                    try {
                        // A null result leaves the state unchanged.
                        return (State) method.invoke(handler, state, event);
                    } catch (InvocationTargetException e) {
                        // The handler's own exception becomes the cause, so its trace is not
                        // hidden behind the reflection wrapper.
                        throw new IllegalStateException(methodName + " failed", e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        logger.w(TAG, "no handler for " + event + " in " + state);
        return null;
    }

    private void setState(State newState) {
        State oldState = state;
        state = newState;
        logger.d(TAG, oldState + " -> " + newState);
        for (StateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(newState, oldState);
        }
    }

    /**
     * Creates a view model of the class for the owner's lifetime: it follows this machine's states
     * and its view actions go to the observer.
     */
    public <T extends BaseStateViewModel> MutableLiveData<T> bindViewModel(LifecycleOwner owner, Class<T> modelClass,
                                                                           Observer<ViewAction> observer) {
        T viewModel;
        try {
            // The class needs a no-argument constructor this code can reach; otherwise the
            // reflective failure is rethrown as an IllegalArgumentException.
            viewModel = modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + modelClass, e);
        }
        viewModel.attach(this, observer);
        subscribe(viewModel);
        // On destroy the model stops hearing states and drops the observer, so the machine keeps
        // no reference to the dead screen.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unsubscribe(viewModel);
                viewModel.detach(observer);
            }
        });
        return new MutableLiveData<>(viewModel);
    }
}
