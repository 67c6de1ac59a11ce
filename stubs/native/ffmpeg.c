/*
 * Stand-in for the app's native library libffmpeg.so (FFmpeg built for the app): a small library
 * linked with Debian's FFmpeg libraries (libavformat, libavcodec, libswscale, libavutil), so that
 * MediaWrapper's System.loadLibrary("ffmpeg") loads them before libmediaWrapper.so.
 */
#include <libavutil/avutil.h>

const char *ffmpeg_stand_in_version(void)
{
	return av_version_info();
}
