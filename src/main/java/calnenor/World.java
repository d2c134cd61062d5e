package calnenor;

import java.util.Random;
import java.util.Scanner;
import java.util.Vector;

/**
 * A World object creates a group of persons with an initial probability distribution,
 * and applies a strategy to group out the sick persons by means of testing. 
 *
 */
public class World {
	/**
	 * If true, object displays results of the simulation and major steps. False otherwise.
	 */
	public boolean showOutput = true;
	
	/**
	 * If true, test results are entered by the user instead of being simulated.
	 */
	public boolean humanControl = false;
	/**
	 * The set of persons the world manages, the binomial group.
	 */
	public Group persons;
	/**
	 * Group of persons for which the need of further tests has been ruled out.
	 * The probability of a person to be healthy as returned by the finished group
	 * is 1.0 if it is healthy, and 0.0 if it is sick.
	 */
	public Group finished;
	/**
	 * Apriori probability for a person to be healthy.
	 */
	public double aprioriProbability;
	
	private Random rand = new Random();
	
	private static Scanner keyboard = new Scanner(System.in);
	
	public World() {
		
	}
	
	public World(double aprioriProbability, int N) {
		this.aprioriProbability = aprioriProbability;
		reset(N);
	}
	
	public void reset(int N) {
		persons = new Group();
		finished = new Group();
		for (int i=0; i<N; i++) {
			// nextDouble() is in [0,1), so a person is sick with probability 1 -
			// aprioriProbability (about 5% for 0.95). Ids 0..N-1 are unique and break probability
			// ties.
			persons.add(new Person(rand.nextDouble()>aprioriProbability,
					aprioriProbability, i));
		}
	}
	
	/**
	 * Computes the probability for a sequence of tests to return positive
	 * for a group that up to now has been C(length).
	 * @param cumulativeGroups: For j = 0 .. length -1: cumulativeGroups[length] is a Group 
	 * 		that has already been tested. This is the shortest superset of the groups that were
	 * 		tested for shorter sequences.
	 * @param appendices: For j = 0 .. length -1: appendices[length] is a Group 
	 * 		that has already been tested for sequences up to that length.
	 * @param length: Length of the sequence of tests to compute the probability for 
	 * @return Probability for the sequence of tests to return positive.
	 */
	private double computeProbabilityForTestSeries(Group[] cumulativeGroups, 
			Group[] appendices, int length) {
		// Recursion P_k = 1 + h(C_{k-1})·h(B_{k-1})·(P_{k-1} - 1), where h is the all-healthy
		// probability. With h(C0)=0.6, P_1=0.6. With h(C1)=0.8 and h(B1)=0.9, P_2 = 1 +
		// 0.72·(0.6-1) = 0.712.
		if (length == 0) {
			return 0.0;
		}
		if (length == 1) {
			return cumulativeGroups[0].getHealthyProbabilities();
		}
		
		// The recursion: A negative test result brings us back to C_{k-1}, and
		// the probability for the test sequence to result in positive can be
		// computed recursively:
		double erg = computeProbabilityForTestSeries(cumulativeGroups, appendices, length-1);
		// The first positive test result could come from either B_k, or from C_{k-1}.
		// In the first case all members of B_k need to be healthy, in the
		// second case all members of C_{k-1} will not be healthy. We use an addition
		// theorem.
		erg = 1.0 + cumulativeGroups[length-1].getHealthyProbabilities() 
				* appendices[length-1].getHealthyProbabilities() * (erg - 1);
		return erg;
	}
	
	/**
	 * Takes persons from the front of persons as long as the product of probabilities,
	 * starting at startPropability, gets closer to 0.5.
	 * @param startPropability: Probability of the front of the sorted set to shall be
	 * 		optimized, and all even healthier elements in the set need to be collected.
	 * @return A set with persons 
	 */
	private Vector<Person> collectPersonsToHalfProbability(double startPropability) {
		Vector<Person> g = new Vector<Person>();
		double fullProp = startPropability;
		// Greedy step that uses priors, not current probabilities. With start 1.0 and prior 0.9 it
		// takes 7 persons (0.9^7≈0.478), because an 8th (≈0.430) would move farther from 0.5. If
		// persons is empty, the result is empty.
		while (persons.size() > 0 && 
				Math.abs(fullProp - 0.5) > Math.abs(fullProp * persons.first().aprioriProbability-0.5) 
				) {
			fullProp *= persons.first().aprioriProbability;
			g.add(persons.pollFirst());
		}
		return g;
	}
	
	private boolean test(Group group, Group appendix) {
		if (showOutput || humanControl) {
			System.out.print("Please test " + group.toShortString() + (appendix.size()==0 ? "" : ",") + appendix.toShortString());
		}
		// The simulated result is positive exactly when any member of the group or the appendix is
		// sick.
		boolean erg = group.isSick() || appendix.isSick();
		if (humanControl) {
			System.out.print(". Is at least one unit sick? (y)es / (n)o: ");
			boolean understood = false;
			// Only the exact inputs "y" or "n" end the prompt; anything else asks again.
			while (understood == false) {
				String input = keyboard.nextLine();
				understood = false;
				if (input.equals("y")) {
					understood = true;
					erg = true;
					continue;
				}
				if (input.equals("n")) {
					understood = true;
					erg = false;
					continue;
				}
				System.out.print("\r\nPlease type again 'y' or 'n', is at least one unit sick? (y)es / (n)o: ");

			}
			return erg;
		}
		if (showOutput) System.out.println(". Simulated result is " + (erg ? "sick" : "healthy"));
		return erg;
	}

	/**
	 * The core methods, that implements the testing strategy.
	 */
	public double testing() {
		Group[] cumGroups = new Group[persons.size()];
		Group[] appendices = new Group[persons.size()];
		appendices[0] = new Group();
		int countTests = 0;
		int[] countTestFrequency = new int[persons.size()];
		while (persons.size() > 0) {
			// Each outer round starts a new series with a group whose healthy probability is near
			// 0.5.
			cumGroups[0] = new Group(collectPersonsToHalfProbability(1.0));
			int length = 1;
			boolean forgoNextTest = false;
			while (length > 0) {
				int ix = length -1;
				// A negative sub-test implies the enclosing test was positive, so that result is
				// reused instead of testing again. Only tests really carried out are counted.
				if (forgoNextTest == false) {
					countTests++;
					for (Person p : cumGroups[ix]) {
						countTestFrequency[p.id]++;
					}
					for (Person p : appendices[ix]) {
						countTestFrequency[p.id]++;
					}
				}
				boolean isSick = forgoNextTest ? true : test(cumGroups[ix], appendices[ix]);
				forgoNextTest = false;
				// A negative result clears the whole group and its appendix. They are marked
				// healthy and the series drops back one level.
				if (isSick == false) {
					for (Person p : cumGroups[ix]) {
						p.probability = 1.0;
						finished.add(p);
					}
					for (Person p : appendices[ix]) {
						p.probability = 1.0;
						finished.add(p);
					}	
					length = length-1;
					if (length > 0) {
						forgoNextTest = true; // Last test of larger set is already known to be positive
					}
					continue;
				} 
				if (appendices[ix].size() == 0 && cumGroups[ix].size() == 1) {
					// We know now that the first test in that series went positive, and all other
					// tests in his series went negative. Thus, this person is sick:
					for (Person p: cumGroups[ix]) {
						p.probability = 0.0;
						finished.add(p);
					}
					// All other persons that are now in testing group or appendix need to be
					// moved back to persons for a new round of testing:
					for (int i = 0; i < length-1; i++) {
						for (Person p : cumGroups[i]) {
							persons.add(p);
						}
						for (Person p : appendices[i]) {
							persons.add(p);
						}
					}
					length = 0;
					continue;
				}
				// Recursion (C):
				double z = (1.0 - appendices[ix].getHealthyProbabilities())
						* computeProbabilityForTestSeries(cumGroups, appendices,
						length -1);
				double pa = 1.0;
				double pb = cumGroups[ix].getHealthyProbabilities();
				double or = Double.POSITIVE_INFINITY;
				double lor = or;
				
				Group ng = new Group(); // newGroup
										
				// At least one person always moves into ng. pa is the product of the moved priors,
				// and pb is the product of the remaining ones, obtained by dividing. The loop
				// stops once the odds or drop to 1.0 or below.
				do {
					pa *= cumGroups[ix].first().aprioriProbability;
					pb /= cumGroups[ix].first().aprioriProbability;
					lor = or;
					or = pa * (1.0 - pb + pb * z) / (1.0 - pa);  // break up to downward cost function if ratio = negative COF > 1.0
					ng.add(cumGroups[ix].pollFirst());
				} while (or > 1.0);
				// Converts odds to a probability, o/(o+1); for example, odds 3 give 0.75. Infinite
				// odds map to 1.0.
				double lp = Double.isInfinite(lor) ? 1.0 : lor/(lor+1.0);
				double p = Double.isInfinite(or) ? 1.0 : or/(or+1.0);
				
				// Small detail: we check if the degree of reduction can still be increased by
				// taking some persons back from the positive testing set:
				if (ng.size() > 1) {
					// The previous split is kept when its probability is closer to 0.5 and the
					// condition below favours it.
					if (Math.abs(lp-0.5) < Math.abs(p-0.5)) {
						if (p * persons.getHealthyProbabilities() > lp) {
							cumGroups[ix].add(ng.pollLast());
							p = lp;
						}
					}
				}

				cumGroups[length] = ng;
				// The appendix is filled from persons starting at p, so the next tested union is
				// again near 0.5.
				appendices[length] = new Group(collectPersonsToHalfProbability(p));
				length++;
			}
		}
		double sum = 0.0;
		for (int i=0; i < countTestFrequency.length; i++) {
			sum += countTestFrequency[i];
		}
		double averageTestAssigned = sum / countTestFrequency.length;
		if (showOutput) {
			System.out.println("Average assignments to tests: " + averageTestAssigned);
		}
		if (humanControl) {
			System.out.println("Testing protocol finished, all results:");
			
			for (Person p: finished) {
				System.out.println("Unit " + p.id + ": " + (p.probability == 0.0 ?  "sick" : "healthy"));
			}
		}
		return countTests;
	}
	
	public void humanControlledTestProcedure() {
		
		humanControl = true;
		
		int N = -1;
		System.out.println("Welcome. I will first ask your for the size of your population, ");
		System.out.println("then for the probability that a person in the population is sick.");
		System.out.println("If you have multiple populations with different probabilities,");
		System.out.println("we start with the first, and then you restart the program for the others.");
		System.out.println();
		while (N < 1) {
			System.out.print("How large is the population? ");
			String input = keyboard.nextLine();
			N = -1;
			try {
				N = Integer.parseInt(input);
			} catch (Exception e) {}
			if (N < 1) {
				System.out.print("\r\nPlease type an integer number larger than 0. ");
			}
		}
		double p = 0.0;
		// Both bounds are excluded. Unparsable input leaves 0.0 and repeats the prompt, just as N
		// stays -1 above.
		while (p <=0 || p >= 100.0) {
			System.out.print("How many percent of the population are expected to be healthy (0.0 - 100.0)? ");
			String input = keyboard.nextLine();
			p = 0.0;
			try {
				p = Double.parseDouble(input);
			} catch (Exception e) {}
			if (p <= 0 || p >= 100) {
				System.out.print("Please type a number between 0.0 and 100.0 (excluding 0.0 and 100.0 themselves). ");
			}
		}
		aprioriProbability = p / 100.0;
		reset(N);
		testing(); 
		
	}
	
	/**
	 * Simulation method to run a massive number of testing procedures over one distribution.
	 */
	public void simulate() {
		// The seed is drawn and then set explicitly, so a run can be repeated from the printed
		// seed.
		long seed = rand.nextLong();
		rand.setSeed(seed);
		System.out.println("Started with seed " + seed);
		int trials = 100000;
		int N=1000;
		showOutput = false;
		humanControl = false;
		double p;
		System.out.println("p\tAverage Steps\r\n100\t0.0");
		// 0.8749 instead of 0.875 tolerates rounding drift after about 250 subtractions of 0.0005.
		for (p = 0.9995; p > 0.8749; p -= 0.0005) {
			int count = 0;
			for (int i=0; i< trials; i++) {
				aprioriProbability = p;
				reset(N);
				count += testing();
			}
			// Dividing by N*trials gives the average per person per trial.
			System.out.println(p + "\t" + (count / (double) (N*trials)));
		}
	}
	
	/**
	 * The main method calls the humanControlledTestProcedure method, or the simulate method
	 * if the first argument is "simulate".
	 * @param args Commandline
	 */
	public static void main(String[] args) {
		World w = new World();
		if (args.length > 0 && args[0].equals("simulate")) {
			w.simulate();
		} else {
			w.humanControlledTestProcedure();
		}
		
		
	}
}
