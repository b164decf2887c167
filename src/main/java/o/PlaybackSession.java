package o;

public interface PlaybackSession {
}
