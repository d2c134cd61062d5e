package calnenor;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Members stay sorted by Person.compareTo, lowest current probability first, and the log of the
 * product of their probabilities is cached; add, pollFirst and pollLast keep that cache in step.
 */
@SuppressWarnings("serial")
public class Group extends TreeSet<Person> {
	/**
	 * Logarithm of the product of the current probabilities of all persons in the group to 
	 * be healthy, conditioned on the test results up to that point.
	 */
	public double logProductOfProbabilities;

	/**
	 * Constructor. Sets the product of probabilities to healthy to an initial value of 1.0 (healthy).
	 */
	public Group() {
		// log(1.0) is 0, the empty product, so an empty group reports a healthy probability of
		// 1.0.
		logProductOfProbabilities = Math.log(1.0);
	}
	
	/**
	 * Creates a group from the given persons and computes their product of probabilities.
	 */
	public Group(Collection<Person> c) {
		super(c);
		// Because the old value is NaN, the update() call here returns NaN rather than a real
		// change.
		logProductOfProbabilities = Double.NaN;
		update();
	}

	/**
	 * Updates logProductOfProbabilities assuming that prior to that probabilities are not changed
	 * @return Absolute change of logProductOfProbabilities.
	 */
	public double update() {
		double oldVal = logProductOfProbabilities;
		// Rebuilds the sum from scratch. Use this after member probabilities are changed outside
		// add and the poll methods.
		logProductOfProbabilities = 0.0;
		for (Person m : this) {
			logProductOfProbabilities += Math.log(m.probability);
		}
		return Math.abs(oldVal - logProductOfProbabilities);
	}
		
	/**
	 * Methods returns the product of probabilities for a member to be healthy (not sick)
	 * under the current probabilities of the persons in the group.
	 * @return Product of probabilities for all persons in the group to be healthy.
	 */
	public double getHealthyProbabilities() {
		/*
		 * We use logarithmic calculations to avoid miss-rounding of small probabilities
		 */
		return Math.exp(logProductOfProbabilities);
	}
	
	/**
	 * Checks group to see whether any of the members are sick.
	 * @return True if any of the members of the group is sick. False if all are healthy.  
	 */
	public boolean isSick(){
		for(Person per: this){
			if(per.isSick)return true;
		}
		return false;
	}
	
	/**
	 * Takes the largest group member away from a group when probability of being healthy is
	 * concerned, and subtracts its log probability from the recent log product of probabilities.
	 */
	@Override
	public Person pollLast() {
		Person erg;
		erg = super.pollLast();
		// On an empty group, super.pollLast() returns null and reading its probability throws a
		// NullPointerException.
		logProductOfProbabilities -= Math.log(erg.probability);
		return erg;
	}

	/**
	 * Takes the smallest group member away from a group when probability of being healthy is
	 * concerned, and subtracts its log probability from the remainder of the log product of 
	 * probabilities.
	 */
	@Override
	public Person pollFirst() {
		Person erg;
		erg = super.pollFirst();
		// Same empty-group behaviour as pollLast: a null result throws on the probability read.
		logProductOfProbabilities -= Math.log(erg.probability);
		return erg;
	}
	
	/**
	 * Adds a person to a group, and adds its log probability of being healthy to the log 
	 * likelihood that all should be healthy.
	 */
	@Override
	public boolean add(Person p) {
		boolean erg = super.add(p);
		logProductOfProbabilities += Math.log(p.probability);
		return erg;
	}
	
	public String toShortString() {
		if (size() == 0) {
			return "";
		}
		String erg = "";
		for (Person p : this) {
			erg += p.id + ",";
		}
		
		// Drops the trailing comma, so ids 3 and 7 give "3,7".
		return erg.substring(0, erg.length()-1);
		
	}
}
