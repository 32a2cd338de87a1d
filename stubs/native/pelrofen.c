/* Stand-in for the native audio engine "PelroFen" (a device, not rebuilt).
 *
 * Implements every native method the pelrofen Java classes declare. It keeps the engine's state
 * (audio sinks and their running time, loaded samples, sounding notes and instrument per channel,
 * sustain, tuning, delay settings, metronome) and calls back into Java where the Java side
 * expects it (PelroFen.leaveBreadcrumb / notifyError, PelroFenFileCallback.progress). It plays no
 * sound: the file renderer writes a silent 16-bit PCM WAV file of the rendered length.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <pthread.h>

#define CHANNELS 16
#define NOTES 128

/* The engine's own log (logcat on a device): standard error here. */
static void engine_log(const char *format, ...) {
    va_list args;
    va_start(args, format);
    fputs("PelroFen: ", stderr);
    vfprintf(stderr, format, args);
    fputc('\n', stderr);
    fflush(stderr);
    va_end(args);
}

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000LL + ts.tv_nsec / 1000000LL;
}

/* ---------------------------------------------------------------- audio sinks (Player) */

typedef struct {
    int api;            /* 0 Oboe, 1 AAudio, 2 OpenSL ES */
    int sample_rate;
    int buffer_size;
    int fast_mixer;
    int running;
    long long started_ms;
    long long active_ms;  /* accumulated while running */
} player_t;

static long long player_active(player_t *p) {
    return p->active_ms + (p->running ? now_ms() - p->started_ms : 0);
}

static void player_set_running(player_t *p, int running) {
    if (p == NULL || p->running == running) return;
    if (running) {
        p->started_ms = now_ms();
    } else {
        p->active_ms += now_ms() - p->started_ms;
    }
    p->running = running;
}

JNIEXPORT jlong JNICALL Java_pelrofen_Player_create(JNIEnv *env, jclass cls, jint api, jint sampleRate,
                                                    jint bufferSize, jboolean fastMixer) {
    (void) env; (void) cls;
    player_t *p = calloc(1, sizeof(player_t));
    if (p == NULL) return 0;
    p->api = api;
    p->sample_rate = sampleRate;
    p->buffer_size = bufferSize;
    p->fast_mixer = fastMixer;
    return (jlong) (intptr_t) p;
}

JNIEXPORT jlong JNICALL Java_pelrofen_Player_activeMillis(JNIEnv *env, jclass cls, jlong ptr) {
    (void) env; (void) cls;
    return ptr ? player_active((player_t *) (intptr_t) ptr) : 0;
}

/* The stand-in sink takes every buffer as soon as it is due, so all active time is processed. */
JNIEXPORT jlong JNICALL Java_pelrofen_Player_processedMillis(JNIEnv *env, jclass cls, jlong ptr) {
    (void) env; (void) cls;
    return ptr ? player_active((player_t *) (intptr_t) ptr) : 0;
}

/* ---------------------------------------------------------------- General MIDI synth (Sonivox) */

typedef struct {
    int program[CHANNELS];
    unsigned char velocity[CHANNELS][NOTES];  /* 0 = not sounding */
    unsigned char held[CHANNELS][NOTES];      /* released while the pedal was down */
    int sustain;
    long long messages;
} sonivox_t;

#define SONIVOX_VERSION 3

JNIEXPORT jlong JNICALL Java_pelrofen_SonivoxMidiSampler_create(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return (jlong) (intptr_t) calloc(1, sizeof(sonivox_t));
}

JNIEXPORT jint JNICALL Java_pelrofen_SonivoxMidiSampler_version(JNIEnv *env, jclass cls, jlong ptr) {
    (void) env; (void) cls; (void) ptr;
    return SONIVOX_VERSION;
}

static void midi_note_off(sonivox_t *m, int ch, int note) {
    if (m->sustain) {
        if (m->velocity[ch][note]) m->held[ch][note] = 1;
    } else {
        m->velocity[ch][note] = 0;
        m->held[ch][note] = 0;
    }
}

static void midi_message(sonivox_t *m, int status, int a, int b) {
    int ch = status & 0x0f;
    a &= 0x7f;
    b &= 0x7f;
    m->messages++;
    switch (status & 0xf0) {
        case 0x90:
            if (b > 0) {
                m->velocity[ch][a] = (unsigned char) b;
                m->held[ch][a] = 0;
            } else {
                midi_note_off(m, ch, a);
            }
            break;
        case 0x80:
            midi_note_off(m, ch, a);
            break;
        case 0xb0:
            if (a == 64) {
                m->sustain = b >= 64;
                if (!m->sustain) {
                    for (int c = 0; c < CHANNELS; c++)
                        for (int n = 0; n < NOTES; n++)
                            if (m->held[c][n]) { m->held[c][n] = 0; m->velocity[c][n] = 0; }
                }
            } else if (a == 123) {
                memset(m->velocity[ch], 0, NOTES);
                memset(m->held[ch], 0, NOTES);
            }
            break;
        case 0xc0:
            m->program[ch] = a;
            break;
        default:
            break;
    }
}

/* ---------------------------------------------------------------- sample cache */

typedef struct {
    int id;
    long long length;
    unsigned char *data;
} sample_t;

typedef struct {
    pthread_mutex_t lock;
    int count, capacity;
    sample_t *samples;
} file_cache_t;

static sample_t *cache_find(file_cache_t *c, int id) {
    for (int i = 0; i < c->count; i++)
        if (c->samples[i].id == id) return &c->samples[i];
    return NULL;
}

/* ---------------------------------------------------------------- the sampler (PelroFen) */

typedef struct {
    jobject java;              /* global reference, for the call-backs */
    int frames_per_buffer;
    player_t *sink;            /* NULL: no output (export) */
    sonivox_t *midi;
    int paused;
    int tune;
    long long *delays;         /* DelaySettings.toArray() */
    int delay_count;
    file_cache_t own_cache;
    file_cache_t *cache;       /* own_cache, or the main sampler's when shared */
    int metronome_on;
    long long metronome_bpm;
} sampler_t;

static void call_java(JNIEnv *env, jobject obj, const char *method, const char *text) {
    if (obj == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, method, "(Ljava/lang/String;)V");
    if (mid == NULL) { (*env)->ExceptionClear(env); return; }
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, obj, mid, s);
    (*env)->DeleteLocalRef(env, s);
}

#define SAMPLER(p) ((sampler_t *) (intptr_t) (p))

JNIEXPORT jlong JNICALL Java_pelrofen_PelroFen_init(JNIEnv *env, jobject thiz, jint frames, jlong sink) {
    sampler_t *s = calloc(1, sizeof(sampler_t));
    if (s == NULL) return 0;
    s->java = (*env)->NewGlobalRef(env, thiz);
    s->frames_per_buffer = frames;
    s->sink = (player_t *) (intptr_t) sink;
    s->tune = 440;
    pthread_mutex_init(&s->own_cache.lock, NULL);
    s->cache = &s->own_cache;
    player_set_running(s->sink, 1);
    char msg[96];
    snprintf(msg, sizeof msg, "native init: %d frames, %s", frames, sink ? "audio sink" : "no output");
    call_java(env, thiz, "leaveBreadcrumb", msg);
    engine_log("%s", msg);
    return (jlong) (intptr_t) s;
}

JNIEXPORT jlong JNICALL Java_pelrofen_PelroFen_setupMidi(JNIEnv *env, jobject thiz, jlong p, jlong midi) {
    (void) env; (void) thiz;
    if (!p) return 0;
    SAMPLER(p)->midi = (sonivox_t *) (intptr_t) midi;
    return midi;
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_release(JNIEnv *env, jobject thiz, jlong p) {
    (void) thiz;
    sampler_t *s = SAMPLER(p);
    if (s == NULL) return;
    player_set_running(s->sink, 0);
    pthread_mutex_lock(&s->own_cache.lock);
    for (int i = 0; i < s->own_cache.count; i++) free(s->own_cache.samples[i].data);
    free(s->own_cache.samples);
    s->own_cache.samples = NULL;
    s->own_cache.count = s->own_cache.capacity = 0;
    pthread_mutex_unlock(&s->own_cache.lock);
    free(s->delays);
    if (s->java) (*env)->DeleteGlobalRef(env, s->java);
    /* The sink, the MIDI synth and the cache may still be read by other holders of their
     * pointers (a shared cache, a player's stats): only the sampler's own data is freed. */
    s->java = NULL;
    s->delays = NULL;
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_pause(JNIEnv *env, jobject thiz, jlong p) {
    (void) env; (void) thiz;
    if (!p) return;
    SAMPLER(p)->paused = 1;
    player_set_running(SAMPLER(p)->sink, 0);
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_resume(JNIEnv *env, jobject thiz, jlong p) {
    (void) env; (void) thiz;
    if (!p) return;
    SAMPLER(p)->paused = 0;
    player_set_running(SAMPLER(p)->sink, 1);
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_setDelaySettings(JNIEnv *env, jobject thiz, jlong p, jlongArray settings) {
    (void) thiz;
    sampler_t *s = SAMPLER(p);
    if (s == NULL || settings == NULL) return;
    jsize n = (*env)->GetArrayLength(env, settings);
    long long *copy = malloc(sizeof(long long) * (n > 0 ? n : 1));
    if (copy == NULL) return;
    (*env)->GetLongArrayRegion(env, settings, 0, n, (jlong *) copy);
    free(s->delays);
    s->delays = copy;
    s->delay_count = n;
}

JNIEXPORT jboolean JNICALL Java_pelrofen_PelroFen_hasNeonSupport(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
#if defined(__ARM_NEON) || defined(__aarch64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_tuneTo(JNIEnv *env, jobject thiz, jlong p, jint tune) {
    (void) env; (void) thiz;
    if (p) SAMPLER(p)->tune = tune;
}

JNIEXPORT jboolean JNICALL Java_pelrofen_PelroFen_preload(JNIEnv *env, jobject thiz, jlong p, jint id, jint fd,
                                                        jlong offset, jlong length) {
    sampler_t *s = SAMPLER(p);
    if (s == NULL) return JNI_FALSE;
    unsigned char *data = malloc(length > 0 ? (size_t) length : 1);
    long long done = 0;
    while (data != NULL && done < length) {
        ssize_t r = pread(fd, data + done, (size_t) (length - done), (off_t) (offset + done));
        if (r <= 0) break;
        done += r;
    }
    if (data == NULL || done < length) {
        free(data);
        char msg[96];
        snprintf(msg, sizeof msg, "preload of sample %d failed: %lld of %lld bytes read", id, done, (long long) length);
        call_java(env, thiz, "notifyError", msg);
        return JNI_FALSE;
    }
    file_cache_t *c = s->cache;
    pthread_mutex_lock(&c->lock);
    sample_t *existing = cache_find(c, id);
    if (existing != NULL) {
        free(existing->data);
        existing->data = data;
        existing->length = length;
    } else {
        if (c->count == c->capacity) {
            int cap = c->capacity ? c->capacity * 2 : 128;
            sample_t *grown = realloc(c->samples, sizeof(sample_t) * cap);
            if (grown == NULL) { pthread_mutex_unlock(&c->lock); free(data); return JNI_FALSE; }
            c->samples = grown;
            c->capacity = cap;
        }
        c->samples[c->count].id = id;
        c->samples[c->count].length = length;
        c->samples[c->count].data = data;
        c->count++;
    }
    int count = c->count;
    pthread_mutex_unlock(&c->lock);
    engine_log("sample %d preloaded (%lld bytes), %d samples in cache", id, (long long) length, count);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_pelrofen_PelroFen_getFileCachePointer(JNIEnv *env, jobject thiz, jlong p) {
    (void) env; (void) thiz;
    return p ? (jlong) (intptr_t) SAMPLER(p)->cache : 0;
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_setSharedDataPointer(JNIEnv *env, jobject thiz, jlong p, jlong shared) {
    (void) env; (void) thiz;
    if (p && shared) SAMPLER(p)->cache = (file_cache_t *) (intptr_t) shared;
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_enableMetronome(JNIEnv *env, jobject thiz, jlong p, jlong midi, jlong bpm) {
    (void) env; (void) thiz;
    sampler_t *s = SAMPLER(p);
    if (s == NULL) return;
    if (midi) s->midi = (sonivox_t *) (intptr_t) midi;
    s->metronome_on = bpm > 0;
    s->metronome_bpm = bpm;
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_disableMetronome(JNIEnv *env, jobject thiz, jlong p) {
    (void) env; (void) thiz;
    if (p) SAMPLER(p)->metronome_on = 0;
}

#define MIDI(p) ((sonivox_t *) (intptr_t) (p))

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_playMidi(JNIEnv *env, jobject thiz, jlong m, jint a, jint b, jint c) {
    (void) env; (void) thiz;
    if (m) midi_message(MIDI(m), a, b, c);
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_stopMidi(JNIEnv *env, jobject thiz, jlong m, jint a, jint b) {
    (void) env; (void) thiz;
    if (m) midi_message(MIDI(m), 0x80 | (a & 0x0f), b, 0);
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_silenceMidi(JNIEnv *env, jobject thiz, jlong m, jint track) {
    (void) env; (void) thiz;
    if (m) midi_message(MIDI(m), 0xb0 | (track & 0x0f), 123, 0);
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_midiChangeInstrument(JNIEnv *env, jobject thiz, jlong m, jint track, jint instrument) {
    (void) env; (void) thiz;
    if (m) midi_message(MIDI(m), 0xc0 | (track & 0x0f), instrument, 0);
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFen_midiSustainPedal(JNIEnv *env, jobject thiz, jlong m, jboolean on) {
    (void) env; (void) thiz;
    if (m) midi_message(MIDI(m), 0xb0, 64, on ? 127 : 0);
}

/* ---------------------------------------------------------------- per-note synth (NativeSynth) */

typedef struct {
    sampler_t *sampler;
    float velocity[CHANNELS][NOTES];  /* 0 = not sounding */
    unsigned char hold[CHANNELS][NOTES];
    unsigned char released[CHANNELS][NOTES];
    int sustain;
} synth_t;

#define SYNTH(p) ((synth_t *) (intptr_t) (p))

JNIEXPORT jlong JNICALL Java_pelrofen_NativeSynth_init(JNIEnv *env, jobject thiz, jlong sampler) {
    (void) env; (void) thiz;
    if (!sampler) return 0;
    synth_t *s = calloc(1, sizeof(synth_t));
    if (s == NULL) return 0;
    s->sampler = SAMPLER(sampler);
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_pelrofen_NativeSynth_destroy(JNIEnv *env, jobject thiz, jlong p) {
    (void) env; (void) thiz;
    free(SYNTH(p));
}

JNIEXPORT void JNICALL Java_pelrofen_NativeSynth_silenceAll(JNIEnv *env, jobject thiz, jlong p) {
    (void) env; (void) thiz;
    synth_t *s = SYNTH(p);
    if (s == NULL) return;
    memset(s->velocity, 0, sizeof s->velocity);
    memset(s->hold, 0, sizeof s->hold);
    memset(s->released, 0, sizeof s->released);
}

JNIEXPORT void JNICALL Java_pelrofen_NativeSynth_play(JNIEnv *env, jobject thiz, jlong p, jint ch, jint note,
                                                     jfloat velocity, jboolean hold) {
    (void) env; (void) thiz;
    synth_t *s = SYNTH(p);
    if (s == NULL || note < 0 || note >= NOTES) return;
    ch &= 0x0f;
    /* Only notes with a loaded sample can sound. */
    pthread_mutex_lock(&s->sampler->cache->lock);
    int loaded = cache_find(s->sampler->cache, note) != NULL;
    pthread_mutex_unlock(&s->sampler->cache->lock);
    if (!loaded) return;
    s->velocity[ch][note] = velocity > 0 ? velocity : 1.0f;
    s->hold[ch][note] = hold;
    s->released[ch][note] = 0;
}

JNIEXPORT void JNICALL Java_pelrofen_NativeSynth_stop(JNIEnv *env, jobject thiz, jlong p, jint ch, jint note) {
    (void) env; (void) thiz;
    synth_t *s = SYNTH(p);
    if (s == NULL || note < 0 || note >= NOTES) return;
    ch &= 0x0f;
    if (s->sustain) {
        s->released[ch][note] = 1;
    } else {
        s->velocity[ch][note] = 0;
    }
}

JNIEXPORT void JNICALL Java_pelrofen_NativeSynth_setSustainPedal(JNIEnv *env, jobject thiz, jlong p, jboolean on) {
    (void) env; (void) thiz;
    synth_t *s = SYNTH(p);
    if (s == NULL) return;
    s->sustain = on;
    if (!on) {
        for (int c = 0; c < CHANNELS; c++)
            for (int n = 0; n < NOTES; n++)
                if (s->released[c][n]) { s->released[c][n] = 0; s->velocity[c][n] = 0; }
    }
}

/* ---------------------------------------------------------------- file renderer (PelroFenFileCallback) */

typedef struct {
    sampler_t *sampler;
    sonivox_t *midi;
    char *path;
    int sample_rate;
    long long total_frames;
    long long *events;      /* groups of four: frame, status, data 1, data 2 */
    int event_count;
    jobject java;
} render_t;

#define RENDER(p) ((render_t *) (intptr_t) (p))

JNIEXPORT jlong JNICALL Java_pelrofen_PelroFenFileCallback_init(JNIEnv *env, jobject thiz, jlong sampler, jlong midi,
                                                              jstring path, jdouble rate, jlongArray settings) {
    if (!sampler || path == NULL || settings == NULL) return 0;
    jsize n = (*env)->GetArrayLength(env, settings);
    if (n < 1) return 0;
    render_t *r = calloc(1, sizeof(render_t));
    if (r == NULL) return 0;
    long long *values = malloc(sizeof(long long) * n);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    r->path = p ? strdup(p) : NULL;
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    if (values == NULL || r->path == NULL) { free(values); free(r->path); free(r); return 0; }
    (*env)->GetLongArrayRegion(env, settings, 0, n, (jlong *) values);
    r->sampler = SAMPLER(sampler);
    r->midi = MIDI(midi);
    r->sample_rate = rate > 0 ? (int) rate : 44100;
    r->total_frames = values[0] > 0 ? values[0] : 0;
    r->events = values;
    r->event_count = (n - 1) / 4;
    r->java = (*env)->NewGlobalRef(env, thiz);
    return (jlong) (intptr_t) r;
}

static void put_le(unsigned char *b, unsigned long v, int bytes) {
    for (int i = 0; i < bytes; i++) b[i] = (unsigned char) (v >> (8 * i));
}

/* Renders the whole song on the calling thread: feeds each event to the MIDI synth when its frame
 * is reached, writes a silent 16-bit stereo WAV of total_frames frames and reports the frames done
 * after every buffer. */
JNIEXPORT void JNICALL Java_pelrofen_PelroFenFileCallback_start(JNIEnv *env, jobject thiz, jlong p) {
    render_t *r = RENDER(p);
    if (r == NULL) return;
    FILE *f = fopen(r->path, "wb");
    if (f == NULL) {
        call_java(env, r->sampler->java, "notifyError", "export: cannot open output file");
        return;
    }
    unsigned long data_bytes = (unsigned long) r->total_frames * 4UL;
    unsigned char header[44];
    memcpy(header, "RIFF", 4); put_le(header + 4, 36 + data_bytes, 4);
    memcpy(header + 8, "WAVEfmt ", 8); put_le(header + 16, 16, 4);
    put_le(header + 20, 1, 2); put_le(header + 22, 2, 2);
    put_le(header + 24, (unsigned long) r->sample_rate, 4); put_le(header + 28, (unsigned long) r->sample_rate * 4UL, 4);
    put_le(header + 32, 4, 2); put_le(header + 34, 16, 2);
    memcpy(header + 36, "data", 4); put_le(header + 40, data_bytes, 4);
    fwrite(header, 1, sizeof header, f);

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID progress = (*env)->GetMethodID(env, cls, "progress", "(J)V");
    int buffer = r->sampler->frames_per_buffer > 0 ? r->sampler->frames_per_buffer : 1024;
    unsigned char *silence = calloc((size_t) buffer, 4);
    long long done = 0;
    int next_event = 0;
    while (silence != NULL && done < r->total_frames) {
        long long frames = r->total_frames - done < buffer ? r->total_frames - done : buffer;
        while (next_event < r->event_count && r->events[1 + next_event * 4] < done + frames) {
            long long *e = &r->events[1 + next_event * 4];
            if (r->midi) midi_message(r->midi, (int) e[1], (int) e[2], (int) e[3]);
            next_event++;
        }
        fwrite(silence, 4, (size_t) frames, f);
        done += frames;
        if (progress != NULL) {
            (*env)->CallVoidMethod(env, thiz, progress, (jlong) done);
            if ((*env)->ExceptionCheck(env)) break;
        }
    }
    free(silence);
    fclose(f);
}

JNIEXPORT void JNICALL Java_pelrofen_PelroFenFileCallback_destroy(JNIEnv *env, jobject thiz, jlong p) {
    (void) thiz;
    render_t *r = RENDER(p);
    if (r == NULL) return;
    if (r->java) (*env)->DeleteGlobalRef(env, r->java);
    free(r->events);
    free(r->path);
    free(r);
}
