/*
 * Declares an empty public class with no fields or methods.
 */
package talnonix.com;

public class FilterR {
}
