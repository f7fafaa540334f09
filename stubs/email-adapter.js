// Stand-in for the mail service (no mail server on this machine): a Parse Server email adapter
// that prints each mail, such as the password-reset mail, on stdout instead of sending it.
'use strict';

module.exports = {
  sendMail({ to, subject, text }) {
    console.log('[mail] ' + JSON.stringify({ to, subject, text }));
    return Promise.resolve();
  },
};
