package playback

/** A player's state, handed to the player that takes it on. */
class PlayerState
