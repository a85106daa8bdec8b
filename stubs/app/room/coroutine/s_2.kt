// Stands for a LiveKit SDK participant roster event (renamed); only its type is used: the stand-in room has no remote participants.
package app.room.coroutine

class s_2
