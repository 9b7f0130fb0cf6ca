/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

/** A class whose @Column fields a query's rows are read into. */
public interface QueryResult {
}
