package steps;

/**
 * What a step reports when it can't be left; the steps here report none.
 */
public class StepViewModel {
}
