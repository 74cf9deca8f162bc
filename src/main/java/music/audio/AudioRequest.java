package music.audio;

/** A request that the Synthesizer hands to one of its voices. */
public interface AudioRequest {
}
