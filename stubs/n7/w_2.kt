// Stands for the LiveKit SDK's Track.Source (R8-renamed).
package n7

enum class w_2 {
    MICROPHONE
}
