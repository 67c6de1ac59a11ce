/*
 * Stand-in for the app's native media library libmediaWrapper.so: the JNI side of
 * com.renriza.im.MediaWrapper, handing the work on to Debian's FFmpeg libraries.
 *
 * One handle (from init) is a decoder (openVideoDecoder: MPEG-4 or H.264 to I420 or BGRA) or a
 * writer (openVideoWriter: an MP4 file of H.264 video, libx264, or MPEG-4 part 2 where libx264 is
 * missing, plus AAC audio from 8 kHz mono 16-bit PCM when audio is enabled). Frames handed to the
 * writer are scaled to the size given to init; their timestamps are in milliseconds.
 * Every int-returning call returns 1 (or the byte count for the decoders) on success, 0 on failure.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <sys/time.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/imgutils.h>
#include <libavutil/opt.h>
#include <libswscale/swscale.h>

typedef struct {
	int w, h;
	AVPacket *pkt;
	AVFrame *frame;             /* decoded frame */
	AVCodecContext *dec;        /* decoder; a writer opens one for writeH264Video */
	struct SwsContext *sws;
	AVFormatContext *out;       /* writer */
	AVCodecContext *venc, *aenc;
	AVStream *vst, *ast;
	AVFrame *vframe, *aframe;
	int started;                /* the header is written */
	int asamples;               /* samples waiting in aframe */
	int64_t apts, vpts, start_ms;
} Media;

#define M(handle) ((Media *)(intptr_t)(handle))

static int64_t now_ms(void)
{
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (int64_t)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* Converts one picture of size sw x sh in format sf into dst (size dw x dh, format df). */
static void convert(Media *m, const uint8_t *const src[4], const int sstride[4], int sw, int sh,
		enum AVPixelFormat sf, uint8_t *const dst[4], const int dstride[4], int dw, int dh,
		enum AVPixelFormat df)
{
	m->sws = sws_getCachedContext(m->sws, sw, sh, sf, dw, dh, df, SWS_BILINEAR, NULL, NULL, NULL);
	if (m->sws)
		sws_scale(m->sws, src, sstride, 0, sh, dst, dstride);
}

static int open_decoder(Media *m, enum AVCodecID id)
{
	const AVCodec *codec = avcodec_find_decoder(id);
	avcodec_free_context(&m->dec);
	if (!codec || !(m->dec = avcodec_alloc_context3(codec)))
		return 0;
	if (avcodec_open2(m->dec, codec, NULL) < 0) {
		avcodec_free_context(&m->dec);
		return 0;
	}
	return 1;
}

/* Feeds one compressed frame; returns the decoded picture, or NULL while there is none. */
static AVFrame *decode(Media *m, uint8_t *data, int len)
{
	if (!m->dec)
		return NULL;
	m->pkt->data = data;
	m->pkt->size = len;
	int r = avcodec_send_packet(m->dec, m->pkt);
	m->pkt->data = NULL;
	m->pkt->size = 0;
	if (r < 0 || avcodec_receive_frame(m->dec, m->frame) < 0)
		return NULL;
	return m->frame;
}

/* Sends a frame (NULL flushes) to an encoder and writes out the packets it gives back. */
static int encode(Media *m, AVCodecContext *c, AVStream *st, AVFrame *f)
{
	int r = avcodec_send_frame(c, f);
	while (r >= 0) {
		r = avcodec_receive_packet(c, m->pkt);
		if (r == AVERROR(EAGAIN) || r == AVERROR_EOF)
			return 1;
		if (r < 0)
			break;
		if (!m->pkt->duration && c->framerate.num)  /* else the MP4's last frame lasts 0 and is cut */
			m->pkt->duration = av_rescale_q(1, av_inv_q(c->framerate), c->time_base);
		av_packet_rescale_ts(m->pkt, c->time_base, st->time_base);
		m->pkt->stream_index = st->index;
		r = av_interleaved_write_frame(m->out, m->pkt);
	}
	return 0;
}

/* Encodes a picture as the next video frame, at ts ms (kept increasing). */
static int write_picture(Media *m, const uint8_t *const src[4], const int stride[4], int w, int h,
		enum AVPixelFormat fmt, int64_t ts)
{
	if (!m->venc || av_frame_make_writable(m->vframe) < 0)
		return 0;
	convert(m, src, stride, w, h, fmt, m->vframe->data, m->vframe->linesize, m->w, m->h, AV_PIX_FMT_YUV420P);
	m->vframe->pts = ts > m->vpts ? ts : m->vpts + 1;
	m->vpts = m->vframe->pts;
	return encode(m, m->venc, m->vst, m->vframe);
}

static AVCodecContext *add_stream(Media *m, const AVCodec *codec, AVStream **st)
{
	AVCodecContext *c = codec ? avcodec_alloc_context3(codec) : NULL;
	if (!c || !(*st = avformat_new_stream(m->out, NULL)))
		return c;
	if (m->out->oformat->flags & AVFMT_GLOBALHEADER)
		c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
	return c;
}

static void close_writer(Media *m)
{
	if (!m->out)
		return;
	if (m->started) {
		if (m->aenc && m->asamples > 0) {
			m->aframe->nb_samples = m->asamples;
			m->aframe->pts = m->apts;
			encode(m, m->aenc, m->ast, m->aframe);
		}
		encode(m, m->venc, m->vst, NULL);
		if (m->aenc)
			encode(m, m->aenc, m->ast, NULL);
		av_write_trailer(m->out);
	}
	avio_closep(&m->out->pb);
	avformat_free_context(m->out);
	m->out = NULL;
	m->vst = m->ast = NULL;
	m->started = 0;
	avcodec_free_context(&m->venc);
	avcodec_free_context(&m->aenc);
	av_frame_free(&m->vframe);
	av_frame_free(&m->aframe);
}

JNIEXPORT jlong JNICALL Java_com_renriza_im_MediaWrapper_init(JNIEnv *env, jobject self, jint w, jint h)
{
	Media *m = calloc(1, sizeof(Media));
	if (!m)
		return 0;
	av_log_set_level(AV_LOG_ERROR);
	m->w = w;
	m->h = h;
	m->pkt = av_packet_alloc();
	m->frame = av_frame_alloc();
	return (jlong)(intptr_t)m;
}

JNIEXPORT void JNICALL Java_com_renriza_im_MediaWrapper_unInit(JNIEnv *env, jobject self, jlong handle)
{
	Media *m = M(handle);
	close_writer(m);
	avcodec_free_context(&m->dec);
	sws_freeContext(m->sws);
	av_packet_free(&m->pkt);
	av_frame_free(&m->frame);
	free(m);
}

/* vc: 1 MPEG-4, 3 H.264 (Device.Codec). */
JNIEXPORT jint JNICALL Java_com_renriza_im_MediaWrapper_openVideoDecoder(JNIEnv *env, jobject self,
		jlong handle, jint vc)
{
	return vc == 1 ? open_decoder(M(handle), AV_CODEC_ID_MPEG4)
		: vc == 3 ? open_decoder(M(handle), AV_CODEC_ID_H264) : 0;
}

/* Decodes into a picture of the handle's size in the given format; returns its byte count. */
static jint decode_to(JNIEnv *env, Media *m, jbyteArray in, jint pos, jint len, jarray outArray,
		enum AVPixelFormat fmt)
{
	int size = av_image_get_buffer_size(fmt, m->w, m->h, 1);
	if (pos < 0 || len <= 0 || pos + len > (*env)->GetArrayLength(env, in)
			|| (int64_t)(*env)->GetArrayLength(env, outArray) * (fmt == AV_PIX_FMT_BGRA ? 4 : 1) < size)
		return 0;
	jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
	AVFrame *f = decode(m, (uint8_t *)data + pos, len);
	jint result = 0;
	if (f) {
		uint8_t *out = (*env)->GetPrimitiveArrayCritical(env, outArray, NULL);
		uint8_t *dst[4];
		int dstride[4];
		av_image_fill_arrays(dst, dstride, out, fmt, m->w, m->h, 1);
		convert(m, (const uint8_t *const *)f->data, f->linesize, f->width, f->height, f->format,
				dst, dstride, m->w, m->h, fmt);
		(*env)->ReleasePrimitiveArrayCritical(env, outArray, out, 0);
		result = size;
	}
	(*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
	return result;
}

JNIEXPORT jint JNICALL Java_com_renriza_im_MediaWrapper_decodeVideoToBgra(JNIEnv *env, jobject self,
		jlong handle, jbyteArray in, jint pos, jint len, jintArray out)
{
	return decode_to(env, M(handle), in, pos, len, out, AV_PIX_FMT_BGRA);
}

JNIEXPORT jint JNICALL Java_com_renriza_im_MediaWrapper_decodeVideoToYuv(JNIEnv *env, jobject self,
		jlong handle, jbyteArray in, jint pos, jint len, jbyteArray out)
{
	return decode_to(env, M(handle), in, pos, len, out, AV_PIX_FMT_YUV420P);
}

/* I420 (w x h) to BGRA ints, the layout of Android's ARGB_8888 ints; returns the byte count. */
JNIEXPORT jint JNICALL Java_com_renriza_im_MediaWrapper_yuvToBgra(JNIEnv *env, jclass cls,
		jint w, jint h, jbyteArray yuv, jint len, jintArray out)
{
	if (w <= 0 || h <= 0 || len < w * h * 3 / 2 || (*env)->GetArrayLength(env, yuv) < len
			|| (*env)->GetArrayLength(env, out) < w * h)
		return 0;
	Media m = { 0 };
	uint8_t *src[4], *dst[4];
	int sstride[4], dstride[4];
	jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
	jint *argb = (*env)->GetIntArrayElements(env, out, NULL);
	av_image_fill_arrays(src, sstride, (uint8_t *)in, AV_PIX_FMT_YUV420P, w, h, 1);
	av_image_fill_arrays(dst, dstride, (uint8_t *)argb, AV_PIX_FMT_BGRA, w, h, 1);
	convert(&m, (const uint8_t *const *)src, sstride, w, h, AV_PIX_FMT_YUV420P, dst, dstride, w, h, AV_PIX_FMT_BGRA);
	jint result = m.sws ? w * h * 4 : 0;
	sws_freeContext(m.sws);
	(*env)->ReleaseIntArrayElements(env, out, argb, 0);
	(*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
	return result;
}

/* An MP4 file; vc and ac (the source's codecs) do not change what is written. */
JNIEXPORT jint JNICALL Java_com_renriza_im_MediaWrapper_openVideoWriter(JNIEnv *env, jobject self,
		jlong handle, jstring filename, jint enaudio, jint vc, jint ac)
{
	Media *m = M(handle);
	close_writer(m);
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	int ok = avformat_alloc_output_context2(&m->out, NULL, "mp4", name) >= 0;
	if (ok) {
		const AVCodec *codec = avcodec_find_encoder_by_name("libx264");
		AVCodecContext *c = m->venc = add_stream(m, codec ? codec : avcodec_find_encoder(AV_CODEC_ID_MPEG4), &m->vst);
		ok = c && m->vst;
		if (ok) {
			c->width = m->w;
			c->height = m->h;
			c->pix_fmt = AV_PIX_FMT_YUV420P;
			c->time_base = (AVRational){ 1, 1000 };
			c->framerate = (AVRational){ 15, 1 };
			c->gop_size = 30;
			c->bit_rate = 1000000;
			av_opt_set(c->priv_data, "preset", "ultrafast", 0);
			ok = avcodec_open2(c, c->codec, NULL) >= 0
				&& avcodec_parameters_from_context(m->vst->codecpar, c) >= 0
				&& (m->vframe = av_frame_alloc());
			m->vst->time_base = c->time_base;
		}
		if (ok) {
			m->vframe->format = c->pix_fmt;
			m->vframe->width = c->width;
			m->vframe->height = c->height;
			ok = av_frame_get_buffer(m->vframe, 0) >= 0;
		}
	}
	if (ok && enaudio) {
		AVCodecContext *c = m->aenc = add_stream(m, avcodec_find_encoder(AV_CODEC_ID_AAC), &m->ast);
		ok = c && m->ast;
		if (ok) {
			c->sample_fmt = AV_SAMPLE_FMT_FLTP;
			c->sample_rate = 8000;
			av_channel_layout_default(&c->ch_layout, 1);
			c->bit_rate = 32000;
			c->time_base = (AVRational){ 1, 8000 };
			ok = avcodec_open2(c, c->codec, NULL) >= 0
				&& avcodec_parameters_from_context(m->ast->codecpar, c) >= 0
				&& (m->aframe = av_frame_alloc());
			m->ast->time_base = c->time_base;
		}
		if (ok) {
			m->aframe->format = c->sample_fmt;
			m->aframe->sample_rate = c->sample_rate;
			m->aframe->nb_samples = c->frame_size;
			av_channel_layout_copy(&m->aframe->ch_layout, &c->ch_layout);
			ok = av_frame_get_buffer(m->aframe, 0) >= 0;
		}
	}
	ok = ok && avio_open(&m->out->pb, name, AVIO_FLAG_WRITE) >= 0
		&& avformat_write_header(m->out, NULL) >= 0;
	(*env)->ReleaseStringUTFChars(env, filename, name);
	if (!ok) {
		close_writer(m);
		return 0;
	}
	m->started = 1;
	m->asamples = 0;
	m->apts = 0;
	m->vpts = -1;
	m->start_ms = now_ms();
	return 1;
}

JNIEXPORT jint JNICALL Java_com_renriza_im_MediaWrapper_writeBgraVideo(JNIEnv *env, jobject self,
		jlong handle, jintArray data, jint pos, jint len, jlong ts, jint w, jint h)
{
	if (w <= 0 || h <= 0 || pos < 0 || len < w * h || pos + len > (*env)->GetArrayLength(env, data))
		return 0;
	jint *px = (*env)->GetIntArrayElements(env, data, NULL);
	const uint8_t *src[4] = { (uint8_t *)(px + pos) };
	int stride[4] = { w * 4 };
	int r = write_picture(M(handle), src, stride, w, h, AV_PIX_FMT_BGRA, ts);
	(*env)->ReleaseIntArrayElements(env, data, px, JNI_ABORT);
	return r;
}

JNIEXPORT jint JNICALL Java_com_renriza_im_MediaWrapper_writeYuvVideo(JNIEnv *env, jobject self,
		jlong handle, jbyteArray data, jint pos, jint len, jlong ts, jint w, jint h)
{
	if (w <= 0 || h <= 0 || pos < 0 || len < w * h * 3 / 2 || pos + len > (*env)->GetArrayLength(env, data))
		return 0;
	jbyte *yuv = (*env)->GetByteArrayElements(env, data, NULL);
	uint8_t *src[4];
	int stride[4];
	av_image_fill_arrays(src, stride, (uint8_t *)yuv + pos, AV_PIX_FMT_YUV420P, w, h, 1);
	int r = write_picture(M(handle), (const uint8_t *const *)src, stride, w, h, AV_PIX_FMT_YUV420P, ts);
	(*env)->ReleaseByteArrayElements(env, data, yuv, JNI_ABORT);
	return r;
}

/* One H.264 access unit from the camera: decoded, then written like the other frames. */
JNIEXPORT jint JNICALL Java_com_renriza_im_MediaWrapper_writeH264Video(JNIEnv *env, jobject self,
		jlong handle, jbyteArray data, jint pos, jint len)
{
	Media *m = M(handle);
	if (!m->venc || pos < 0 || len <= 0 || pos + len > (*env)->GetArrayLength(env, data)
			|| (!m->dec && !open_decoder(m, AV_CODEC_ID_H264)))
		return 0;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	AVFrame *f = decode(m, (uint8_t *)bytes + pos, len);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return !f || write_picture(m, (const uint8_t *const *)f->data, f->linesize, f->width, f->height,
			f->format, now_ms() - m->start_ms);
}

/* 16-bit little-endian mono PCM at 8 kHz, gathered into AAC frames. */
JNIEXPORT jint JNICALL Java_com_renriza_im_MediaWrapper_writePcmAudio(JNIEnv *env, jobject self,
		jlong handle, jbyteArray data, jint pos, jint len)
{
	Media *m = M(handle);
	if (!m->aenc || pos < 0 || len < 0 || pos + len > (*env)->GetArrayLength(env, data))
		return 0;
	jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
	int ok = 1;
	for (int i = pos; ok && i + 1 < pos + len; i += 2) {
		if (m->asamples == 0 && av_frame_make_writable(m->aframe) < 0)
			ok = 0;
		else
			((float *)m->aframe->data[0])[m->asamples++] =
				(int16_t)((uint8_t)pcm[i] | (pcm[i + 1] << 8)) / 32768.0f;
		if (ok && m->asamples == m->aframe->nb_samples) {
			m->aframe->pts = m->apts;
			m->apts += m->asamples;
			m->asamples = 0;
			ok = encode(m, m->aenc, m->ast, m->aframe);
		}
	}
	(*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
	return ok;
}

JNIEXPORT void JNICALL Java_com_renriza_im_MediaWrapper_close(JNIEnv *env, jobject self, jlong handle)
{
	close_writer(M(handle));
}
