package debuggee;

/**
 * The program that the tests debug: a second thread, fields of each primitive kind, a string, arrays, an interface,
 * methods with locals, a caught and an uncaught exception, a field that it reads and writes. It loops for a while
 * (until a debugger sets {@link #done} or about 60 s have passed) so that a debugger can stop it where it needs.
 */
public class Debuggee implements Runnable {

    static boolean flag = true;
    static byte b = 1;
    static char c = 'c';
    static short s = 2;
    static int i = 3;
    static long j = 4L;
    static float f = 5.5f;
    static double d = 6.5;
    static String text = "hello";
    static String[] words = { "one", "two" };
    /**
     * Volatile, so both loops see a value set by main or written by a debugger.
     */
    static volatile boolean done;

    /** Read and written by {@link #add(int, int)}. */
    int counter;
    int[] numbers = { 10, 20, 30 };

    public Debuggee() {
    }

    public Debuggee(int counter) {
        this.counter = counter;
    }

    /** The second thread: ticks until done, then ends with an uncaught exception. */
    public void run() {
        try {
            // Polls every 50 ms, so the thread notices done within about one tick.
            while(!done) {
                Thread.sleep(50);
            }
        }
        catch(InterruptedException e) {
            // An interrupt ends the thread quietly, without the uncaught exception below.
            return;
        }
        throw new IllegalStateException("worker ends");
    }

    int add(int a, int b) {
        int sum = a + b;
        // Keeps a running total of every sum: after rounds 0 and 1 with i at 3, counter is 3 + 4 =
        // 7.
        counter = counter + sum;
        return sum;
    }

    /** Throws for odd numbers. */
    static int check(int n) {
        if(n % 2 != 0) {
            throw new IllegalArgumentException("odd: " + n);
        }
        return n;
    }

    static long twice(long n) {
        return 2 * n;
    }

    public static void main(String[] args) throws Exception {
        Debuggee me = new Debuggee();
        Thread worker = new Thread(me, "worker");
        worker.start();
        // 1200 rounds of at least 50 ms each give the roughly 60 s limit.
        for(int round = 0; round < 1200 && !done; round++) {
            // With i at 3, sum is odd on even rounds, so check throws on every other round and j
            // counts those catches.
            int sum = me.add(round, i);
            try {
                check(sum);
            }
            catch(IllegalArgumentException e) {
                j++;
            }
            Thread.sleep(50);
        }
        // Set even when the rounds ran out, so the worker leaves its loop and join returns.
        done = true;
        worker.join();
        System.out.println("counter=" + me.counter);
    }
}
