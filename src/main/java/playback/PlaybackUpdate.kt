package playback

/** A change to apply to a player's state. */
class PlaybackUpdate
