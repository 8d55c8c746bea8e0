// Placeholder for the Open Measurement SDK script (omsdk-v1.js), which is not bundled here:
// the real script comes from the OM SDK distribution. This stand-in only names itself.
var OmidPlaceholder = { version: "placeholder" };
