// Stands for the LiveKit SDK's ConnectOptions (R8-renamed), with its defaults.
package x6

class a_2
