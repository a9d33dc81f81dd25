// A single-server queue: customers arrive with exponential inter-arrival times, use one FCFS
// facility for an exponential service time and record their response times in a table. After
// the last customer has left, the report is printed.
import com.obvitor.csim.Event;
import com.obvitor.csim.FCFSFacility;
import com.obvitor.csim.Facility;
import com.obvitor.csim.Model;
import com.obvitor.csim.Process;
import com.obvitor.csim.Table;
import com.obvitor.csim.TrialLicense;

public class SingleServerQueue {
	static final int CUSTOMERS = 1000;

	static Facility cpu;
	static Table responseTimes;
	static Event done;

	static class Customer extends Process {
		public void run() {
			double arrival = model().clock();
			cpu.use(model().random().exponential(0.8));
			responseTimes.record(model().clock() - arrival);
			if (responseTimes.count() == CUSTOMERS) {
				done.set();
			}
		}
	}

	static class Generator extends Process {
		public void run() {
			cpu = new FCFSFacility("cpu");
			responseTimes = new Table("response times");
			done = new Event("done");
			for (int i = 0; i < CUSTOMERS; i++) {
				hold(model().random().exponential(1.0));
				model().add(new Customer());
			}
			done.untimed_wait();
		}
	}

	public static void main(String[] args) {
		TrialLicense.checkCSIMKey();
		Model model = new Model("single-server queue");
		model.start(new Generator());
		model.report();
	}
}
