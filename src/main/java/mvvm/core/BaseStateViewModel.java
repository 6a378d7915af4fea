/*
 * Bridges a state machine to data-bound views. The machine calls onStateChanged, which makes every
 * registered binding callback re-read the model, while handlers can push one-off view actions to
 * their observers. attach must run before getState or dispatch, because stateMachine stays null
 * until then.
 */
package mvvm.core;

import androidx.databinding.Observable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.interfaces.StateChangeListener;

/**
 * A view model that follows a state machine: it gets every state change, tells the bound views to
 * re-read it (property 0, all properties) and sends view actions to its screen.
 */
public abstract class BaseStateViewModel extends ViewModel implements Observable, StateChangeListener {
    /**
     * Binding callbacks registered by the views; duplicates are kept, so a callback added twice is
     * called twice.
     */
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();
    private final List<Observer<ViewAction>> actionObservers = new ArrayList<>();
    protected StateMachine stateMachine;

    void attach(StateMachine stateMachine, Observer<ViewAction> observer) {
        this.stateMachine = stateMachine;
        actionObservers.add(observer);
    }

    /**
     * Removes only the observer; the machine reference stays, so getState still works after
     * detach.
     */
    void detach(Observer<ViewAction> observer) {
        actionObservers.remove(observer);
    }

    @Override
    public void onStateChanged(State newState, State oldState) {
        notifyChange();
    }

    protected State getState() {
        return stateMachine.getState();
    }

    protected void dispatch(Class<? extends Event> event, Object payload) {
        stateMachine.dispatch(new Event.Builder(event).setPayload(payload));
    }

    protected void sendViewAction(String type, Object payload) {
        ViewAction action = new ViewAction(type, payload);
        // Iterates over a copy, so an observer may detach itself while an action is being
        // delivered.
        for (Observer<ViewAction> observer : new ArrayList<>(actionObservers)) {
            observer.onChanged(action);
        }
    }

    public void notifyChange() {
        // Iterates over a copy again, so a callback can remove itself during the notification.
        for (OnPropertyChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onPropertyChanged(this, 0);
        }
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }
}
