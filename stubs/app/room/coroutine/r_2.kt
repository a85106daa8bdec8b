// Stands for a LiveKit SDK room event that ends the connection without a reconnect (renamed); only its type is used.
package app.room.coroutine

class r_2
