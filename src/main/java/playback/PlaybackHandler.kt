package playback

/** Where playback work is run. */
class PlaybackHandler
