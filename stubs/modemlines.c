/*
 * Stand-in for a UART's modem-control lines (RTS, DTR, CTS...), for the GSM modem stand-in.
 *
 * A pseudo-terminal has no such lines: ioctl TIOCMGET/TIOCMSET/TIOCMBIS/TIOCMBIC fail there with
 * ENOTTY, so the program would read RTS as low and wait for ever. Loaded with LD_PRELOAD, this
 * library keeps the lines per file descriptor wherever the real call fails with ENOTTY, and
 * leaves every other call alone.
 *
 * Build: gcc -shared -fPIC -o modemlines.so modemlines.c -ldl
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <errno.h>
#include <stdarg.h>
#include <sys/ioctl.h>

#define MAX_FDS 4096

static int lines[MAX_FDS];

int ioctl(int fd, unsigned long request, ...)
{
	static int (*real_ioctl)(int, unsigned long, ...);
	va_list ap;
	int *arg;
	int ret;

	va_start(ap, request);
	arg = va_arg(ap, int *);
	va_end(ap);
	if (!real_ioctl)
		real_ioctl = (int (*)(int, unsigned long, ...)) dlsym(RTLD_NEXT, "ioctl");
	ret = real_ioctl(fd, request, arg);
	if (ret == 0 || errno != ENOTTY || fd < 0 || fd >= MAX_FDS)
		return ret;
	switch (request) {
	case TIOCMGET: *arg = lines[fd]; break;
	case TIOCMSET: lines[fd] = *arg; break;
	case TIOCMBIS: lines[fd] |= *arg; break;
	case TIOCMBIC: lines[fd] &= ~*arg; break;
	default: return ret;
	}
	errno = 0;
	return 0;
}
