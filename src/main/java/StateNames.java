/**
 * Five constant state-name strings held in a fixed array order.
 */
public interface StateNames {
  String[] names = new String[] {"menu", "win", "lose", "destroy", "fall"};
}
