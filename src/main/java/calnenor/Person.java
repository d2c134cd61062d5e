package calnenor;

/**
 * An object of this class represents an individual unit, also termed in the appliance setting
 * a person.
 *
 */
public class Person implements Comparable<Person> {
	/**
	 * True if the unit is sick, false otherwise. 
	 */
	public boolean isSick;
	/**
	 * A priori probability for a unit to be healthy (integration over disease state)
	 */
	public double aprioriProbability;
	/**
	 * Current probability to be healthy (updated regularly during testing procedure)
	 */
	public double probability;
	/**
	 * Numerical id to identify the unit.
	 */
	public int id;
	
	/**
	 * Constructor for people, initializes isSick and provides ID to the object. 
	 * @param isSick true if by default the unit to be sick
	 * @param aprioriProbability a priori probability for the unit to be healthy
	 * @param id integer numerical id to identify the unit
	 */
	public Person(boolean isSick, double aprioriProbability, int id) {
		this.isSick = isSick;
		this.id = id;
		this.aprioriProbability = aprioriProbability;
		// The current probability starts at the prior and is later set to 1.0 or 0.0 once the
		// person is resolved.
		probability = aprioriProbability;
	}

	/**
	 * Defines order of persons based on increasing probability, with id-number breaking ties.
	 * Small probabilities come before high probabilities.
	 */
	@Override
	public int compareTo(Person arg0) {
		// The order depends on the current probability, so set it before inserting into a sorted
		// Group. Only the same probability and the same id compare as 0, and a TreeSet would then
		// treat the two as duplicates.
		if (probability < arg0.probability) return -1;
		if (probability > arg0.probability) return 1;
		if (id < arg0.id) return -1;
		if (id > arg0.id) return 1;
		return 0;
	}
	
	/**
	 * Returns a representation of the units properties as string
	 */
	@Override
	public String toString() {
		return "Per " + id + " (" + (isSick ? "sick" : "healthy") + ")"
				+ " p = " + String.format("%.2f",probability);
	}
}
