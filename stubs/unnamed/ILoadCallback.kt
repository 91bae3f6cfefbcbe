// Stand-in for the audio converter's ILoadCallback (AndroidAudioConverter, imported as unnamed.*).
package unnamed

interface ILoadCallback {
    fun onSuccess()
    fun onFailure(error: Exception)
}
