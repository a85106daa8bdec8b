// Stands for the LiveKit SDK's RoomEvent.Disconnected (renamed).
package app.room.coroutine

class q_2
