/*
 * Stand-in for the app's native mixing library (libffmpeginvoke.so behind com.zenrotro.ndk.FFMpeg):
 * each job runs the system's ffmpeg command and blocks until it has finished.
 */

/*
 * Every job writes to "<output without extension>.part.<extension>" and renames it to the output
 * only when ffmpeg succeeds, so a failed job leaves no output file. While ffmpeg works, its
 * "-progress pipe:1" report is read and thiz.conversionProgress(seconds of output done) is called
 * on the calling thread.
 *
 * trim (e.g. "0:0:0.6") is applied as "-ss trim" on the backing track (input 0): the recorder starts
 * after the backing track is already playing, so the mix skips that much of the backing and the
 * recording (voice and picture) keeps its own timeline.
 */
#define _GNU_SOURCE
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

#define MAX_ARGS 48

/* "dir/name.ext" -> "dir/name.part.ext" (".part" appended when there is no extension). */
static char *temp_name(const char *output)
{
	const char *slash = strrchr(output, '/');
	const char *dot = strrchr(output, '.');
	size_t len = strlen(output);
	char *tmp = malloc(len + sizeof(".part"));
	if (tmp == NULL) return NULL;
	if (dot == NULL || (slash != NULL && dot < slash)) {
		sprintf(tmp, "%s.part", output);
	} else {
		size_t stem = (size_t) (dot - output);
		memcpy(tmp, output, stem);
		sprintf(tmp + stem, ".part%s", dot);
	}
	return tmp;
}

/* Seconds from a progress line "out_time=HH:MM:SS.micro", or -1. */
static int parse_out_time(const char *line)
{
	int h, m;
	double s;
	if (strncmp(line, "out_time=", 9) != 0) return -1;
	if (sscanf(line + 9, "%d:%d:%lf", &h, &m, &s) != 3 || h < 0) return -1;
	return h * 3600 + m * 60 + (int) s;
}

/*
 * Runs "ffmpeg <common options> <args...> <temp output>", reports progress to thiz, and renames the
 * temp output to output on success (removes it otherwise).
 */
static void run_ffmpeg(JNIEnv *env, jobject thiz, const char *const *args, const char *output)
{
	const char *argv[MAX_ARGS];
	int argc = 0;
	char *tmp = temp_name(output);
	int fds[2];
	pid_t pid;
	posix_spawn_file_actions_t actions;
	posix_spawnattr_t attr;
	sigset_t mask, defaults;
	int status = -1;
	int rc;

	if (tmp == NULL) return;

	argv[argc++] = "ffmpeg";
	argv[argc++] = "-nostdin";
	argv[argc++] = "-hide_banner";
	argv[argc++] = "-loglevel";
	argv[argc++] = "error";
	argv[argc++] = "-nostats";
	argv[argc++] = "-progress";
	argv[argc++] = "pipe:1";
	argv[argc++] = "-y";
	while (*args != NULL && argc < MAX_ARGS - 2) argv[argc++] = *args++;
	argv[argc++] = tmp;
	argv[argc] = NULL;

	if (pipe2(fds, O_CLOEXEC) != 0) {
		perror("ffmpeginvoke: pipe");
		free(tmp);
		return;
	}

	posix_spawn_file_actions_init(&actions);
	posix_spawn_file_actions_adddup2(&actions, fds[1], STDOUT_FILENO);
	posix_spawn_file_actions_addopen(&actions, STDIN_FILENO, "/dev/null", O_RDONLY, 0);

	/* The JVM's blocked and ignored signals are not ffmpeg's business. */
	posix_spawnattr_init(&attr);
	sigemptyset(&mask);
	sigemptyset(&defaults);
	sigaddset(&defaults, SIGPIPE);
	sigaddset(&defaults, SIGINT);
	sigaddset(&defaults, SIGTERM);
	sigaddset(&defaults, SIGHUP);
	sigaddset(&defaults, SIGQUIT);
	posix_spawnattr_setsigmask(&attr, &mask);
	posix_spawnattr_setsigdefault(&attr, &defaults);
	posix_spawnattr_setflags(&attr, POSIX_SPAWN_SETSIGMASK | POSIX_SPAWN_SETSIGDEF);

	rc = posix_spawnp(&pid, "ffmpeg", &actions, &attr, (char *const *) argv, environ);
	posix_spawn_file_actions_destroy(&actions);
	posix_spawnattr_destroy(&attr);
	close(fds[1]);

	if (rc != 0) {
		fprintf(stderr, "ffmpeginvoke: cannot start ffmpeg: %s\n", strerror(rc));
		close(fds[0]);
		free(tmp);
		return;
	}

	{
		jclass cls = (*env)->GetObjectClass(env, thiz);
		jmethodID progress = (*env)->GetMethodID(env, cls, "conversionProgress", "(I)V");
		FILE *in = fdopen(fds[0], "r");
		char *line = NULL;
		size_t cap = 0;
		int last = -1;

		(*env)->DeleteLocalRef(env, cls);
		if (progress == NULL) (*env)->ExceptionClear(env);

		/* Read to the end, so ffmpeg never blocks on a full pipe. */
		while (getline(&line, &cap, in) != -1) {
			int seconds = parse_out_time(line);
			if (seconds < 0 || seconds == last || progress == NULL) continue;
			last = seconds;
			(*env)->CallVoidMethod(env, thiz, progress, (jint) seconds);
			/* A throwing callback stays pending for the caller; no more calls after it. */
			if ((*env)->ExceptionCheck(env)) progress = NULL;
		}
		free(line);
		fclose(in);
	}

	while (waitpid(pid, &status, 0) == -1 && errno == EINTR) {
	}

	if (WIFEXITED(status) && WEXITSTATUS(status) == 0 && rename(tmp, output) == 0) {
		free(tmp);
		return;
	}
	fprintf(stderr, "ffmpeginvoke: ffmpeg failed for %s (status %d)\n", output, status);
	unlink(tmp);
	free(tmp);
}

/* UTF-8 copies of Java strings; a null one throws NullPointerException and gives NULL. */
static const char *get_string(JNIEnv *env, jstring s)
{
	if (s == NULL) {
		jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
		if (npe != NULL) (*env)->ThrowNew(env, npe, "ffmpeginvoke: null argument");
		return NULL;
	}
	return (*env)->GetStringUTFChars(env, s, NULL);
}

static void release_string(JNIEnv *env, jstring s, const char *chars)
{
	if (chars != NULL) (*env)->ReleaseStringUTFChars(env, s, chars);
}

/*
 * Input 0 the backing track (from trim on), input 1 the camera recording; the audio is the
 * filter's [out] in AAC, the picture is copied from the recording. externalLibPath named the
 * ffmpeg library the original loaded; the ffmpeg command needs none.
 */
JNIEXPORT void JNICALL Java_com_zenrotro_ndk_FFMpeg_runAudioVideo(JNIEnv *env, jobject thiz,
		jstring audioFile, jstring videoFile, jstring outputFile, jstring trim, jstring singleFilter,
		jstring externalLibPath)
{
	const char *audio = get_string(env, audioFile);
	const char *video = audio ? get_string(env, videoFile) : NULL;
	const char *output = video ? get_string(env, outputFile) : NULL;
	const char *ss = output ? get_string(env, trim) : NULL;
	const char *filter = ss ? get_string(env, singleFilter) : NULL;

	if (filter != NULL) {
		const char *args[] = {
			"-ss", ss, "-i", audio,
			"-i", video,
			"-filter_complex", filter,
			"-map", "[out]", "-map", "1:v",
			"-c:v", "copy", "-c:a", "aac",
			NULL
		};
		run_ffmpeg(env, thiz, args, output);
	}
	release_string(env, singleFilter, filter);
	release_string(env, trim, ss);
	release_string(env, outputFile, output);
	release_string(env, videoFile, video);
	release_string(env, audioFile, audio);
}

/*
 * Input 0 the backing track (from trim on), input 1 the voice recording (.m4a); the filter's
 * unlabelled output is the audio of the .m4a output, in AAC.
 */
JNIEXPORT void JNICALL Java_com_zenrotro_ndk_FFMpeg_runAudioOnly(JNIEnv *env, jobject thiz,
		jstring audioFile, jstring videoFile, jstring outputFile, jstring trim, jstring singleFilter)
{
	const char *audio = get_string(env, audioFile);
	const char *video = audio ? get_string(env, videoFile) : NULL;
	const char *output = video ? get_string(env, outputFile) : NULL;
	const char *ss = output ? get_string(env, trim) : NULL;
	const char *filter = ss ? get_string(env, singleFilter) : NULL;

	if (filter != NULL) {
		const char *args[] = {
			"-ss", ss, "-i", audio,
			"-i", video,
			"-filter_complex", filter,
			"-vn", "-c:a", "aac",
			NULL
		};
		run_ffmpeg(env, thiz, args, output);
	}
	release_string(env, singleFilter, filter);
	release_string(env, trim, ss);
	release_string(env, outputFile, output);
	release_string(env, videoFile, video);
	release_string(env, audioFile, audio);
}

/*
 * Re-encodes the video smaller (H.264, CRF 28) with the watermark picture in the bottom right
 * corner; reencodeAudio chooses AAC at 96 kb/s over copying the sound.
 */
static void compress(JNIEnv *env, jobject thiz, jstring videoFile, jstring watermarkFile, jstring outputFile,
		int reencodeAudio)
{
	const char *video = get_string(env, videoFile);
	const char *watermark = video ? get_string(env, watermarkFile) : NULL;
	const char *output = watermark ? get_string(env, outputFile) : NULL;

#define PICTURE_ARGS "-i", video, "-i", watermark, \
		"-filter_complex", "[0:v][1:v]overlay=W-w-10:H-h-10[v]", "-map", "[v]", "-map", "0:a?", \
		"-c:v", "libx264", "-preset", "veryfast", "-crf", "28"
	if (output != NULL && reencodeAudio) {
		const char *args[] = { PICTURE_ARGS, "-c:a", "aac", "-b:a", "96k", NULL };
		run_ffmpeg(env, thiz, args, output);
	} else if (output != NULL) {
		const char *args[] = { PICTURE_ARGS, "-c:a", "copy", NULL };
		run_ffmpeg(env, thiz, args, output);
	}
#undef PICTURE_ARGS
	release_string(env, outputFile, output);
	release_string(env, watermarkFile, watermark);
	release_string(env, videoFile, video);
}

/* Picture re-encoded with the watermark, sound copied. */
JNIEXPORT void JNICALL Java_com_zenrotro_ndk_FFMpeg_runVideoCompression(JNIEnv *env, jobject thiz,
		jstring videoFile, jstring watermarkFile, jstring outputFile)
{
	compress(env, thiz, videoFile, watermarkFile, outputFile, 0);
}

/* Picture re-encoded with the watermark, sound re-encoded too. */
JNIEXPORT void JNICALL Java_com_zenrotro_ndk_FFMpeg_runAudioVideoCompression(JNIEnv *env, jobject thiz,
		jstring videoFile, jstring watermarkFile, jstring outputFile)
{
	compress(env, thiz, videoFile, watermarkFile, outputFile, 1);
}
