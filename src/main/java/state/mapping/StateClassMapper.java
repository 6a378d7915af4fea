package state.mapping;

/** Maps a state to a value by the state's class. */
public interface StateClassMapper {
    interface Mapping<S, R> {
        R map(S castState);
    }
}
