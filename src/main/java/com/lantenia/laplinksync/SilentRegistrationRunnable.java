/*
 * Passes the service's stored registration details to its registrar and registers with the app
 * context. It then stops the service.
 */
package com.lantenia.laplinksync;

class SilentRegistrationRunnable implements Runnable {

	final SilentRegistrationService service;

        SilentRegistrationRunnable(SilentRegistrationService service) {
            this.service = service;
        }

        @Override
        public void run() {
            if (service.registrar != null) {
                service.registrar.setRegistrationInfo(service.specialRegCode, service.regType, service.registrationType);
                service.registrar.register(service.appContext);
            }
            // The service stops even when there is no registrar and nothing was registered.
            service.stopSelf();
        }
    }
