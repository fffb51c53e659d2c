/*
 * At class initialization, builds a list holding one ServiceFactory; a failure while creating it
 * is wrapped in ServiceConfigurationError, so the class fails to initialize.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ServiceRegistry {
   public static final List services;

   static {
      Iterator it;
      try {
         it = Arrays.<MainDispatcherFactory>asList(new MainDispatcherFactory()).iterator();
      } catch (Throwable e) {
         throw new ServiceConfigurationError(e.getMessage(), e);
      }

      services = SequenceUtil.toList(SequenceUtil.asSequence(it));
   }
}
