/*
 * An unchecked exception with no message, thrown by ByteUtil.checkTag when a tag does not match.
 */
package app.audio.soundfont;

class SoundFontException extends RuntimeException {
}
