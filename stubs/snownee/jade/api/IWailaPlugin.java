// Stand-in for Jade's plugin type.
package snownee.jade.api;

public interface IWailaPlugin {
  default void registerClient(IWailaClientRegistration registration) {}
}
