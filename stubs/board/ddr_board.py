#!/usr/bin/env python3
# Stand-in for the target board: a plain replacement that plays the boot loader's DDR interactive
# console on a serial port (its end of a virtual serial pair), not the real boot loader.
"""DDR interactive console of the board, on the serial device given as argument.

After a reset it prints nothing until it receives 'd'; then it prints the line "DDR>" and is a
console: prompt "DDR>", each character echoed, CR or LF runs the line. The board keeps its DDR
registers, its DDR speed and a model of its DDR: each byte lane reads back right only while its
DQS gate and DQS delays (DXnDQSTR) lie in the lane's window, and its DQ bits carry a skew that bit
de-skew compensates in DXnDQTR. The memory tests write and read patterns through that model.
Ctrl-C (0x03) interrupts a running test or tuning. SIGHUP resets the board (waits for 'd' again).
"""
import os
import select
import signal
import sys
import termios
import time
import tty

BASE = 0xC0000000
SIZE = 0x40000000
NAME = "DDR3 16 bits 533 MHz"
DEFAULT_SPEED = 533000  # kHz
LOOP_SECONDS = 0.05
TUNING_BYTE_SECONDS = 1.5  # a tuning step takes seconds, long enough for the host's Abort Tuning
STEPS = ["0:DDR_RESET", "1:DDR_CTRL_INIT_DONE", "2:DDR PHY_INIT_DONE", "3:DDR_READY"]
# Register values the boot loader starts with (16-bit bus: MSTR bit 12 set).
DEFAULT_REGISTERS = dict(pair.split("=") for pair in """
mstr=0x00041401 mrctrl0=0x00000010 mrctrl1=0x00000000 derateen=0x00000000 derateint=0x00800000
pwrctl=0x00000000 pwrtmg=0x00400010 hwlpctl=0x00000000 rfshctl0=0x00210000 rfshctl3=0x00000000
rfshtmg=0x0081008B crcparctl0=0x00000000 dramtmg0=0x121B2414 dramtmg1=0x000A041C
dramtmg2=0x0608090F dramtmg3=0x0050400C dramtmg4=0x08040608 dramtmg5=0x06060403
dramtmg6=0x02020002 dramtmg7=0x00000202 dramtmg8=0x00001005 dramtmg14=0x000000A0
zqctl0=0xC2000040 zqctl1=0x02000040 zqctl2=0x00000000 dfitmg0=0x02060105 dfitmg1=0x00000202
dfilpcfg0=0x07000000 dfiupd0=0xC0400003 dfiupd1=0x00000000 dfiupd2=0x00000000
dfiphymstr=0x00000000 addrmap1=0x00070707 addrmap2=0x00000000 addrmap3=0x1F000000
addrmap4=0x00001F1F addrmap5=0x06060606 addrmap6=0x0F060606 addrmap9=0x00000000
addrmap10=0x00000000 addrmap11=0x00000000 odtcfg=0x06000600 odtmap=0x00000001 sched=0x00000C01
sched1=0x00000000 perfhpr1=0x01000001 perflpr1=0x08000200 perfwr1=0x08000400 dbg0=0x00000000
dbg1=0x00000000 dbgcmd=0x00000000 poisoncfg=0x00000000 pccfg=0x00000010 pcfgr_0=0x00010000
pcfgw_0=0x00000000 pcfgqos0_0=0x02100C03 pcfgqos1_0=0x00800100 pcfgwqos0_0=0x01100C03
pcfgwqos1_0=0x01000200 pcfgr_1=0x00010000 pcfgw_1=0x00000000 pcfgqos0_1=0x02100C03
pcfgqos1_1=0x00800040 pcfgwqos0_1=0x01100C03 pcfgwqos1_1=0x01000200 pgcr=0x01442E02
aciocr=0x10400812 dxccr=0x00000C40 dsgcr=0xF200011F dcr=0x0000000B ptr0=0x0022AA5B
ptr1=0x04841104 ptr2=0x042DA068 dtpr0=0x38D488D0 dtpr1=0x098B00D8 dtpr2=0x10023600
mr0=0x00000840 mr1=0x00000000 mr2=0x00000208 mr3=0x00000000 odtcr=0x00010000 zq0cr1=0x00000038
dx0gcr=0x0000CE81 dx0dllcr=0x40000000 dx0dqtr=0x00000000 dx0dqstr=0x3DB02000 dx1gcr=0x0000CE81
dx1dllcr=0x40000000 dx1dqtr=0x00000000 dx1dqstr=0x3DB02000 dx2gcr=0x0000CE81
dx2dllcr=0x40000000 dx2dqtr=0x00000000 dx2dqstr=0x3DB02000 dx3gcr=0x0000CE81
dx3dllcr=0x40000000 dx3dqtr=0x00000000 dx3dqstr=0x3DB02000""".split())
# The board's DDR: per byte lane, the centre of the DQS window (in DQS delay units), the DQS gate
# (system latency, phase) and the skew of each DQ bit (in DQ delay steps).
DQS_CENTRE = [3, 4, 3, 2]
DQS_HALF_WINDOW = 2
GATE = (0, 2)
DQ_SKEW = [[(5 * lane + 3 * bit) % 4 for bit in range(8)] for lane in range(4)]

TESTS = [
    ("Simple DataBus", "writes and reads back each data bit alone at the first address"),
    ("DataBusWalk0", "walks a zero across the data bus on consecutive words"),
    ("DataBusWalk1", "walks a one across the data bus on consecutive words"),
    ("AddressBus", "writes each power-of-two offset with its own value to find shorted or open address lines"),
    ("MemDevice", "fills the range with an incrementing pattern then with its complement"),
    ("SimultaneousSwitchingOutput", "alternates all-zero and all-one words so that every DQ switches at once"),
    ("Noise", "alternates a random word and its complement"),
    ("NoiseBurst", "writes bursts of eight random words then eight of their complement"),
    ("Random", "fills the range with random words"),
    ("FrequencySelectivePattern", "toggles all bits every 1, 2, 4 and 8 words"),
    ("BlockSequential", "fills the range with each repeated byte value in turn"),
    ("Checkerboard", "writes 0xAAAAAAAA and 0x55555555 alternately then swapped"),
    ("BitSpread", "writes two set bits two places apart, alternating with their complement"),
    ("BitFlip", "writes each single bit and its complement on alternate words"),
    ("WalkingZeroes", "walks a zero bit through the words of the range"),
    ("WalkingOnes", "walks a one bit through the words of the range"),
    ("Sequential Increment", "writes a value incremented by one on each word"),
    ("Infinite Read", "infinite read with jedec pattern 16 bits+ check DDR"),
    ("Infinite Write", "infinite write with jedec pattern 16 bits+ check DDR"),
]
TUNINGS = [
    ("Read DQS gating", "finds the DQS gate system latency and phase of each byte"),
    ("Bit de-skew", "sets the DQ delay of each bit so that the bits of a byte line up"),
    ("Eye Training", "or DQS training"),
    ("Display", "prints the DQ delay, DQS delay and DLL phase registers of each byte"),
    ("Bist config", "sets the pattern used by the checks [pattern]"),
]
JEDEC_16 = 0x0000FFFF  # the 16-bit JEDEC toggle pattern on a 32-bit word


class Reset(Exception):
    """Raised by SIGHUP: the board restarts."""


class Interrupted(Exception):
    """Ctrl-C received while a command runs."""


class Board:
    def __init__(self, fd):
        self.fd = fd
        self.pending = bytearray()
        self.reset()

    def reset(self):
        self.console = False
        self.line = bytearray()
        self.last = 0
        self.registers = {name: int(value, 16) for name, value in DEFAULT_REGISTERS.items()}
        self.speed = DEFAULT_SPEED
        self.step = 0
        self.memory = {}
        self.pattern = JEDEC_16

    # ---- serial line
    def write(self, text):
        data = text.encode()
        while data:
            data = data[os.write(self.fd, data):]

    def println(self, text):
        self.write(text + "\r\n")

    def fill(self, timeout):
        ready, _, _ = select.select([self.fd], [], [], timeout)
        if ready:
            data = os.read(self.fd, 4096)
            if not data:
                raise EOFError
            self.pending += data

    def pause(self, seconds):
        """Waits, taking in input; raises Interrupted on Ctrl-C (other input is kept)."""
        end = time.monotonic() + seconds
        while True:
            if 3 in self.pending:
                del self.pending[self.pending.index(3)]
                raise Interrupted
            left = end - time.monotonic()
            if left <= 0:
                return
            self.fill(left)

    def run(self):
        while True:
            if not self.pending:
                self.fill(None)
            byte = self.pending.pop(0)
            if not self.console:
                if byte == ord("d"):
                    self.console = True
                    self.println("DDR>")
                    self.write("DDR>")
                continue
            last, self.last = self.last, byte
            if byte in (13, 10):
                if byte == 10 and last == 13:
                    continue
                self.write("\r\n")
                command = self.line.decode("latin-1").strip()
                self.line.clear()
                if command:
                    log("> " + command)
                    try:
                        self.execute(command)
                    except Interrupted:
                        pass
                self.write("DDR>")
            elif byte == 3:
                if self.line:
                    self.line.clear()
                    self.write("\r\nDDR>")
            elif byte in (8, 127):
                if self.line:
                    self.line.pop()
                    self.write("\b \b")
            elif byte >= 32:
                self.line.append(byte)
                self.write(chr(byte))

    # ---- commands
    def execute(self, command):
        words = command.split()
        name, args = words[0], words[1:]
        if name == "info":
            if len(args) == 2 and args[0] == "speed" and number(args[1]) is not None:
                self.set_speed(number(args[1]))
            else:
                self.println("name = " + NAME)
                self.println("size = 0x%08x" % SIZE)
                self.println("speed = %d kHz" % self.speed)
        elif name == "freq":
            if args and number(args[0]) is not None:
                self.set_speed(number(args[0]))
            else:
                self.println("DDRPHY = %d kHz" % self.speed)
        elif name == "step":
            if args and args[0] in ("0", "1", "2", "3"):
                self.step = int(args[0])
                if self.step == 0:
                    self.memory.clear()
            elif args:
                self.println("invalid step " + args[0])
                return
            self.println(STEPS[self.step])
        elif name in ("param", "edit", "print") and args:
            register = args[0].lower()
            if register not in self.registers:
                self.println("unknown register " + args[0])
            elif len(args) > 1 and name != "print":
                value = number(args[1])
                if value is None:
                    self.println("invalid value " + args[1])
                else:
                    self.registers[register] = value & 0xFFFFFFFF
            else:
                self.println("%s= 0x%08x" % (register, self.registers[register]))
        elif name == "test":
            self.test(args)
        elif name == "tuning":
            self.tuning(args)
        elif name == "help":
            self.println("info [speed <kHz>], freq [<kHz>], step [0-3], param|edit <name> [<value>],"
                         " print <name>, test help|<n> [loop] [size] [addr], tuning help|<n>")
        else:
            self.println("unknown command " + command)

    def set_speed(self, khz):
        self.speed = khz
        self.println("DDRPHY = %d kHz" % khz)

    # ---- the DDR model
    def lanes(self):
        return 2 if self.registers["mstr"] & (1 << 12) else 4

    def lane_ok(self, lane):
        dqstr = self.registers["dx%ddqstr" % lane]
        gate = (dqstr & 0x7, (dqstr >> 12) & 0x3)
        dqs, dqsn = (dqstr >> 20) & 0x7, (dqstr >> 23) & 0x7
        centre = DQS_CENTRE[lane]
        return gate == GATE and abs(dqs - centre) <= DQS_HALF_WINDOW and abs(dqsn - centre) <= DQS_HALF_WINDOW

    def read(self, address):
        """A word read back: bytes of a lane sampled outside its window come back with bit 0 flipped."""
        value = self.memory.get(address, 0)
        lanes = self.lanes()
        for byte in range(4):
            if not self.lane_ok((address + byte) % lanes):
                value ^= 1 << (8 * byte)
        return value

    # ---- memory tests
    def test(self, args):
        if not args or args[0] == "help":
            self.println("test:%d" % len(TESTS))
            for index, (name, description) in enumerate(TESTS):
                parameters = "" if index >= 17 else "[loop] [size] [addr]"
                self.println("%d:%s:%s:%s:" % (index, name, description, parameters))
            return
        values = [number(arg) for arg in args]
        if None in values or not 0 <= values[0] < len(TESTS):
            self.println("Result: Fail [invalid parameter " + " ".join(args) + "]")
            return
        index = values[0]
        loops = values[1] if len(values) > 1 else 1
        size = values[2] if len(values) > 2 else SIZE
        address = values[3] if len(values) > 3 else BASE
        if loops < 1 or size < 4 or address % 4 or size % 4:
            self.println("Result: Fail [invalid loop, size or address]")
            return
        if address < BASE or address + size > BASE + SIZE:
            self.println("Result: Fail [range 0x%08x-0x%08x outside DDR 0x%08x-0x%08x]"
                         % (address, address + size - 1, BASE, BASE + SIZE - 1))
            return
        if self.step != 3:
            self.println("Result: Fail [DDR not ready, step %d]" % self.step)
            return
        addresses = sample(address, size)
        loop = 0
        try:
            while index >= 17 or loop < loops:
                loop += 1
                self.println("loop #%d" % loop)
                error = self.check(index, addresses, loop)
                if error:
                    self.println("Result: Fail [%s]" % error)
                    return
                self.pause(LOOP_SECONDS * (2 if index >= 17 else 1))
        except Interrupted:
            self.println("Result: Pass [interrupted at loop %d]" % loop)
            return
        self.println("Result: Pass [%s: %d loop%s, 0x%x bytes at 0x%08x]"
                     % (TESTS[index][0], loops, "s" if loops > 1 else "", size, address))

    def check(self, index, addresses, loop):
        """Writes the test's batches of words and reads each batch back; returns the first error."""
        for batch in batches(index, addresses, loop, self.pattern):
            if index != 17 or loop == 1:
                for address, value in batch:
                    self.memory[address] = value
            for address, value in batch:
                read = self.read(address)
                if read != value:
                    return "error at 0x%08x: wrote 0x%08x, read 0x%08x" % (address, value, read)
        return None

    # ---- tunings
    def tuning(self, args):
        if not args or args[0] == "help":
            for index, (name, description) in enumerate(TUNINGS):
                self.println("%d:%s:%s:" % (index, name, description))
            return
        if args[0] not in ("0", "1", "2", "3", "4"):
            self.println("unknown tuning " + args[0])
            return
        index = int(args[0])
        self.println("execute %d:%s" % (index, TUNINGS[index][0]))
        if index == 4:
            if len(args) > 1 and number(args[1]) is not None:
                self.pattern = number(args[1]) & 0xFFFFFFFF
            self.println("pattern = 0x%08x" % self.pattern)
            self.println("Result: Pass []")
            return
        if self.step != 3:
            self.println("Result: Fail [DDR not ready, step %d]" % self.step)
            return
        byte = 0
        try:
            for byte in range(self.lanes()):
                self.pause(TUNING_BYTE_SECONDS)
                if index == 0:
                    self.gate_training(byte)
                elif index == 1:
                    self.deskew(byte)
                elif index == 2:
                    self.eye_training(byte)
                else:
                    for register in ("dqtr", "dqstr", "dllcr"):
                        name = "dx%d%s" % (byte, register)
                        self.println("%s= 0x%08x" % (name, self.registers[name]))
        except Interrupted:
            self.println("Result: Pass [interrupted at byte %d]" % byte)
            return
        except ValueError as error:
            self.println("Result: Fail [%s]" % error)
            return
        self.println("Result: Pass []")

    def set_field(self, register, shift, mask, value):
        self.registers[register] = (self.registers[register] & ~(mask << shift)) | ((value & mask) << shift)

    def gate_training(self, byte):
        register = "dx%ddqstr" % byte
        for latency in range(8):
            for phase in range(4):
                self.set_field(register, 0, 0x7, latency)
                self.set_field(register, 12, 0x3, phase)
                if (latency, phase) == GATE:
                    return
        raise ValueError("no DQS gate found on byte %d" % byte)

    def dqs_unit_line(self, byte):
        unit = (self.registers["dx%ddqstr" % byte] >> 20) & 0x7
        phase = (self.registers["dx%ddllcr" % byte] >> 14) & 0xF
        self.println("Byte %d, DQS unit = %d, phase = %d" % (byte, unit, phase))

    def deskew(self, byte):
        self.dqs_unit_line(byte)
        latest = max(DQ_SKEW[byte])
        for bit in range(8):
            self.set_field("dx%ddqtr" % byte, 4 * bit, 0xF, latest - DQ_SKEW[byte][bit])
        for bit in range(8):
            delay = (self.registers["dx%ddqtr" % byte] >> (4 * bit)) & 0xF
            self.println("Byte %d, Bit %d, DQ delay = %d" % (byte, bit, delay))

    def eye_training(self, byte):
        """Sweeps the DQS delay and keeps the middle of the delays at which the lane reads right."""
        register = "dx%ddqstr" % byte
        passing = []
        for unit in range(8):
            self.set_field(register, 20, 0x7, unit)
            self.set_field(register, 23, 0x7, unit)
            if self.lane_ok(byte):
                passing.append(unit)
        if not passing:
            raise ValueError("no DQS window on byte %d" % byte)
        centre = (passing[0] + passing[-1]) // 2
        self.set_field(register, 20, 0x7, centre)
        self.set_field(register, 23, 0x7, centre)
        self.dqs_unit_line(byte)


def number(text):
    try:
        return int(text, 0)
    except ValueError:
        return None


def sample(address, size):
    """The words a test checks: up to 256, spread evenly over the range."""
    words = size // 4
    count = min(words, 256)
    stride = words // count
    return [address + 4 * stride * k for k in range(count)]


def batches(index, addresses, loop, pattern):
    """The (address, value) batches of one loop of test 'index'."""
    full = 0xFFFFFFFF
    n = len(addresses)
    seed = [loop * 2654435761 & full]

    def rand():
        seed[0] = (seed[0] * 1103515245 + 12345) & full
        return seed[0]

    def fill(values):
        return [list(zip(addresses, values))]

    if index == 0:
        return [[(addresses[0], 1 << bit)] for bit in range(32)]
    if index in (1, 2):
        walk = [1 << (k % 32) for k in range(min(n, 32))]
        return [list(zip(addresses, [v ^ full for v in walk] if index == 1 else walk))]
    if index == 3:
        base, offsets, offset = addresses[0], [0], 4
        while offset < addresses[-1] - base + 4:
            offsets.append(offset)
            offset <<= 1
        return [[(base + o, (o * 0x9E3779B1 + loop) & full) for o in offsets]]
    if index == 4:
        return fill([(k + loop) & full for k in range(n)]) + fill([(k + loop) ^ full for k in range(n)])
    if index == 5:
        return fill([full if k % 2 else 0 for k in range(n)])
    if index == 6:
        words = [rand() for _ in range(n)]
        return fill([w ^ full if k % 2 else w for k, w in enumerate(words)])
    if index == 7:
        burst = [rand() for _ in range(8)]
        return fill([burst[k % 8] ^ (full if (k // 8) % 2 else 0) for k in range(n)])
    if index == 8:
        return fill([rand() for _ in range(n)])
    if index == 9:
        return [fill([full if (k // f) % 2 else 0 for k in range(n)])[0] for f in (1, 2, 4, 8)]
    if index == 10:
        return [fill([b * 0x01010101] * n)[0] for b in range(0, 256, 17)]
    if index == 11:
        return fill([0xAAAAAAAA if k % 2 else 0x55555555 for k in range(n)]) + \
            fill([0x55555555 if k % 2 else 0xAAAAAAAA for k in range(n)])
    if index == 12:
        spread = [(5 << b | 5 << b >> 32) & full for b in range(0, 32, 4)]
        return [fill([s ^ (full if k % 2 else 0) for k in range(n)])[0] for s in spread]
    if index == 13:
        return [fill([(1 << b) ^ (full if k % 2 else 0) for k in range(n)])[0] for b in range(0, 32, 4)]
    if index == 14:
        return fill([(1 << (k % 32)) ^ full for k in range(n)])
    if index == 15:
        return fill([1 << (k % 32) for k in range(n)])
    if index == 16:
        return fill([(loop + k) & full for k in range(n)])
    return fill([pattern if k % 2 else pattern ^ full for k in range(n)])  # 17 and 18


def log(text):
    print("[board] " + text, flush=True)


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: ddr_board.py <serial device>")
    fd = os.open(sys.argv[1], os.O_RDWR | os.O_NOCTTY)
    tty.setraw(fd, termios.TCSANOW)
    board = Board(fd)

    def on_hup(signum, frame):
        raise Reset

    signal.signal(signal.SIGHUP, on_hup)
    signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
    log("DDR interactive console on " + sys.argv[1] + ", waiting for 'd'")
    while True:
        try:
            board.run()
        except Reset:
            board.reset()
            log("reset, waiting for 'd'")
        except (EOFError, OSError):
            log("serial line closed")
            return
        except KeyboardInterrupt:
            return


if __name__ == "__main__":
    main()
