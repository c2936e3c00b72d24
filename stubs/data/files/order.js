// 订购
var Order = { plans: [{ name: "基本包", price: 26 }, { name: "高清包", price: 10 }] };
function total(names) { return Order.plans.filter(function (p) { return names.indexOf(p.name) >= 0; }).reduce(function (s, p) { return s + p.price; }, 0); }
